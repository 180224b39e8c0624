/*
 * Declares another empty package-private class with no fields or methods.
 */
package adapter;

class UnusedStub {
}
