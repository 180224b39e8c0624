package app.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.core.LKApp;

/**
 * On confirm, sets the app's subscribeFlag to 1 and deletes the subscription's channel media. It
 * then refreshes settings and returns to HomeActivity on the subscribed channels.
 */
class ChannelSubscribeClickListener implements DialogInterface.OnClickListener {
	final ChannelInfoFragment.SubscribeHandler parent;

	ChannelSubscribeClickListener(ChannelInfoFragment.SubscribeHandler a2) {
		this.parent = a2;
	}

	@Override
	public void onClick(
			DialogInterface dialog, int which) {

		((LKApp) parent.fragment.getActivity()
				.getApplicationContext()).subscribeFlag = 1;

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
