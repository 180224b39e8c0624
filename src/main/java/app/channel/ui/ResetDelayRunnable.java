/*
 * Runs the throttled rebuild. It stamps the time and clears the pending delay and the handler, so
 * the next broadcast can schedule another rebuild.
 */
package app.channel.ui;

class ResetDelayRunnable implements Runnable {
	final ThrottledReceiver parent;

	ResetDelayRunnable(ThrottledReceiver throttledReceiver) {
		this.parent = throttledReceiver;
	}

	@Override
	public void run() {
		parent.parent.lastClickTime = System.currentTimeMillis();
		parent.parent.lastRefreshTime = 0;
		parent.parent.rebuildSections();
		parent.parent.handler = null;
	}
}
