package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** NewMsg, DELETE_REQUEST and UPDATE_COUNT: the subscribed channel list is rebuilt. */
class ChatMessageReceiver extends BroadcastReceiver {
    final SubscribedChannelFragment owner;

    ChatMessageReceiver(SubscribedChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refreshAdapter();
    }
}
