/*
 * Presigns an S3 URL for the first value, then hands the second, third and fourth values to the
 * form view along with that URL to display media.
 */
package app.channel.ui;

import app.s3.transfer.S3FileTransfer;

class SendMessageRunnable implements Runnable {
	FormCallback owner;
	String first;
	String second;
	String third;
	String fourth;
	SendMessageRunnable(FormCallback owner, String first, String second, String third, String fourth) {
		this.owner = owner;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	@Override
	public void run() {
		// The application context is used, so the transfer helper does not hold on to the
		// activity.
		S3FileTransfer st = new S3FileTransfer(owner.fragment.getActivity().getApplicationContext());
		String signedUrl = st.presignUrl(first);
		// The signed URL is passed as the third argument to showMedia, between third and fourth.
		owner.fragment.formView.showMedia(second, third, signedUrl, fourth);
	}
}
