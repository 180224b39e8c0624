package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** KAST.CHAT.NEWMSG and KAST.CHAT.MSG_STAT: the thread rows of the subscribed list are rebuilt. */
class ChatStatusReceiver extends BroadcastReceiver {
    final SubscribedChannelFragment owner;

    ChatStatusReceiver(SubscribedChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.refreshAdapter();
    }
}
