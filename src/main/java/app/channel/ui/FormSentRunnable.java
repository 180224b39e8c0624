/*
 * Runnable that shows the form-sent state on the owner's form view, using the three strings
 * captured at construction.
 */
package app.channel.ui;

class FormSentRunnable implements Runnable {
	final FormCallback parent;
	final String first;
	final String second;
	final String third;

	FormSentRunnable(FormCallback formCallback, String first, String second, String third) {
		this.parent = formCallback;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public void run() {
		parent.owner.formView.showFormSent(first, second, third);
	}

}
