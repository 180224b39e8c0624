/*
 * Takes the intro form's result for a subscription and stores it, UTF-8 URL-encoded, on the
 * settings fragment, then subscribes. Dismissing the form reopens it.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import java.net.URLEncoder;

import app.intro.form.IntroFormDialog;

public class EncodedResultCallback implements IntroFormDialog.IntroFormCallback {
	final SettingsFragment.SubscribeHandler parentHolder;
	final boolean flag;

	public EncodedResultCallback(SettingsFragment.SubscribeHandler handler, boolean flag) {
		this.parentHolder = handler;
		this.flag = flag;
	}

	@Override
	public void onResult(String introData) {
		SettingsFragment fragment = parentHolder.fragment;
		fragment.introDataEncoded = introData;
		// If encoding throws, the unencoded text stored on the line above is kept.
		try {
			fragment.introDataEncoded = URLEncoder.encode(fragment.introDataEncoded, "UTF-8");
		} catch (Exception ignored) {
		}
		// The flag given at construction is passed through unchanged.
		parentHolder.subscribeWithProgress(flag);
	}

	@Override
	public void onDismiss() {
		parentHolder.openIntroForm();
	}
}
