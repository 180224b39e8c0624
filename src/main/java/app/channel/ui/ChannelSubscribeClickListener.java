package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.core.LKApp;

/**
 * On confirm, marks the app's channel lists for refresh and deletes the subscription's channel media. It
 * then refreshes settings and returns to HomeActivity on the subscribed channels.
 */
public class ChannelSubscribeClickListener implements DialogInterface.OnClickListener {
	final SettingsFragment.SubscribeHandler parent;

	public ChannelSubscribeClickListener(SettingsFragment.SubscribeHandler handler) {
		this.parent = handler;
	}

	@Override
	public void onClick(
			DialogInterface dialog, int which) {

		LKApp app = (LKApp) parent.fragment.getActivity().getApplicationContext();
		app.refreshFlag = app.needsRefresh = 1;

		parent.deleteChannelMedia(
				parent.fragment.subscriptionId);

		parent.fragment.coreSettings.refresh(
				parent.fragment.getActivity(),
				false);

		final Intent intent = new Intent(
				parent.fragment.getActivity(),
				HomeActivity.class);
		intent.putExtra("FragmentToPlace", "SubscribedChannel");
		// CLEAR_TOP drops activities above an existing HomeActivity instead of stacking a new one.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		parent.fragment
				.startActivity(intent);
	}
}
