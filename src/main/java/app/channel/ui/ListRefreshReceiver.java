/*
 * On a broadcast for the inbox fragment's server channel, reloads that channel's kasts with the
 * fragment's current search text, hands them to the fragment's list adapter and tells the adapter
 * to redraw. A broadcast without a serverchannelid extra reads it as 0, so it matches only a
 * fragment whose id is 0.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import adapter.ChannelAdapter;
import adapter.InboxAdapter;
import adapter.KastAdapter;
import app.channel.model.KastMessage;
import com.telbeto.edusports.utils.KastLoader;

class ListRefreshReceiver extends BroadcastReceiver {
    final KastInboxFragment fragment;

    ListRefreshReceiver(KastInboxFragment f) { this.fragment = f; }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getLongExtra("serverchannelid",0) == fragment.serverChannelId) {
            // The shown list is replaced wholesale from storage rather than merged with the items
            // already displayed.
            ArrayList<KastMessage> fetchedKasts = new KastLoader(context).loadKasts(fragment.channelId,fragment.searchText);
            // The cast must match the adapter the fragment created: type 1 is InboxAdapter, stored kast
            // layout 0 is ChannelAdapter, otherwise KastAdapter. A mismatch throws
            // ClassCastException.
            if(fragment.channelType== 1)
                ((InboxAdapter)fragment.adapter).setItems(fetchedKasts);
            else {
                if(fragment.dbHelper.getKastLayout(fragment.serverChannelId)== 0)
                    ((ChannelAdapter)fragment.adapter).setItems(fetchedKasts);
                else
                    ((KastAdapter)fragment.adapter).setItems(fetchedKasts);
            }
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
