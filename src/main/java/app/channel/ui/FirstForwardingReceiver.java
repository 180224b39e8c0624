/*
 * Refreshes the owning ChannelFragmentB on any broadcast it is registered for; the intent's action
 * and extras are not read.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FirstForwardingReceiver extends BroadcastReceiver {
	ChannelFragmentB owner;
	FirstForwardingReceiver(ChannelFragmentB owner) {
		this.owner = owner;
	}
    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refresh();
    }
}
