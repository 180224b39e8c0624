/*
 * Handles long presses on the subscribed channel list by starting ChannelViewActivity for the
 * pressed channel, with its id, its approval status and the subscribed flag set.
 */
package app.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.channel.model.ChannelInfo;

import com.telbeto.edusports.activities.ChannelViewActivity;

/** A long press on a channel row opens the channel's details; thread rows take no long press. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SubscribedChannelFragment owner;

    ItemLongClickListener(SubscribedChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelInfo info = (ChannelInfo) parent.getItemAtPosition(position);
        // Returning false leaves the event unconsumed, so a thread row's long press gets the
        // list's default handling.
        if (info.isThread) return false;
        Intent intent = new Intent(owner.getActivity(), ChannelViewActivity.class);
        intent.putExtra("channelID", info.channel.channelId);
        intent.putExtra("isSubscribed", true);
        intent.putExtra("approvalstatus", info.channel.approvalStatus);
        owner.startActivity(intent);
        return true;
    }
}
