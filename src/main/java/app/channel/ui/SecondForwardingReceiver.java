/*
 * Refreshes the owning ChannelFragmentB on every broadcast it receives, without reading the
 * intent's action or extras.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SecondForwardingReceiver extends BroadcastReceiver {
	ChannelFragmentB owner;
	SecondForwardingReceiver(ChannelFragmentB owner) {
		this.owner = owner;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refresh();
    }
}
