package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ChannelCounter;

import app.channel.model.ChannelRecord;

import java.util.ArrayList;

class ChannelListReceiver extends BroadcastReceiver {
  final ChannelListFragment2 owner;

  ChannelListReceiver(ChannelListFragment2 channelListFragment2) {
    this.owner = channelListFragment2;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ChannelCounter channelDatabase = new ChannelDatabase(AppCore.AppState);
    // A server id of -1 with a local channel id set reads records by local channel. Every other
    // case reads them by server id.
    ArrayList<ChannelRecord> channelItemList = this.owner.serverChannelId == -1L && this.owner.channelId != -1L ? channelDatabase.getRecordsForChannel(this.owner.serverChannelId, this.owner.channelId, this.owner.channelType) : channelDatabase.getRecordsForServerChannel(this.owner.serverChannelId, this.owner.channelType);
    this.owner.adapter.setItems(channelItemList);
    // An empty result shows the empty view on a black background. The background is not reset when
    // items return.
    if (this.owner.adapter.getItemCount() == 0) {
      this.owner.rootView.setBackgroundResource(R.color.black);
      this.owner.listView.setVisibility(View.GONE);
      this.owner.emptyView.setVisibility(View.VISIBLE);
    } else {
      this.owner.listView.setVisibility(View.VISIBLE);
      this.owner.emptyView.setVisibility(View.GONE);
    }
  }
}
