/*
 * Sends the location only when checkPermission(104) returns true.
 */
package app.channel.ui;

class RetryRunnable implements Runnable {
	FormCallback owner;
	RetryRunnable(FormCallback owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
        if (owner.fragment.checkPermission(104)) {
        	owner.fragment.sendLocation();
        }
    }
}
