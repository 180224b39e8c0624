/*
 * Runnable that shows the owner's pending message on its form view, passing true.
 */
package app.channel.ui;

class DelayedRefreshRunnable implements Runnable {
	final FormCallback parent;

	DelayedRefreshRunnable(FormCallback formCallback) {
		this.parent = formCallback;
	}

	@Override
	public void run() {
		parent.owner.formView
				.showMessage(parent.owner.pendingMessage, true);
	}
}
