/*
 * Runnable that shows the form-declined state on the owner's form view, using the three strings
 * captured at construction.
 */
package app.channel.ui;

class FormDeclinedRunnable implements Runnable {
	final FormCallback parent;
	final String first;
	final String second;
	final String third;

	FormDeclinedRunnable(FormCallback formCallback, String first, String second, String third) {
		this.parent = formCallback;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public void run() {
		parent.owner.formView.showFormDeclined(first, second, third);
	}
}
