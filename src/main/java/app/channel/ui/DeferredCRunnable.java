package app.channel.ui;

/**
 * Keeps three strings and shows the declined form with them when run.
 */
class DeferredCRunnable implements Runnable {
	final FormCallback parent;
	final String first;
	final String second;
	final String third;

	DeferredCRunnable(FormCallback formCallback, String a2, String a3, String a4) {
		this.parent = formCallback;
		this.first = a2;
		this.second = a3;
		this.third = a4;
	}

	@Override
	public void run() {
		parent.owner.formView.showFormDeclined(first, second, third);
	}
}
