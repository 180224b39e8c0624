/*
 * Runnable that submits the owner's form with its location, only when permission check 104 passes.
 */
package app.channel.ui;

class PermissionCheckRunnable implements Runnable {
	final FormCallback parent;

	PermissionCheckRunnable(FormCallback formCallback) {
		this.parent = formCallback;
	}

	@Override
	public void run() {
		if (parent.owner.checkPermission(
				104)) {
			parent.owner.submitFormWithLocation();
		}
	}
}
