/*
 * Empty package-private class with no members and no behaviour.
 */
package adapter;

class NoOpHelper {}
