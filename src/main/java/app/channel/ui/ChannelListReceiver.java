/*
 * On each broadcast, reloads the owner fragment's records from the channel database into its
 * adapter, then switches between the list and the empty view.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.ChannelCounter;

import app.channel.model.ChannelRecord;

import java.util.ArrayList;

class ChannelListReceiver extends BroadcastReceiver {
  final MediaGalleryFragment owner;
  /**
   * The root background from before the first empty result, kept so it can be put back.
   */
  private Drawable savedBackground;
  private boolean backgroundSaved;

  ChannelListReceiver(MediaGalleryFragment galleryFragment) {
    this.owner = galleryFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    ChannelCounter channelDatabase = new ChannelDatabase(AppCore.AppState);
    // A local channel id with no server channel id (-1) selects getRecordsForChannel. Otherwise
    // records are fetched by server channel id; for example, server id 7 calls
    // getRecordsForServerChannel(7, channelType).
    ArrayList<ChannelRecord> channelItemList = this.owner.serverChannelId == -1L && this.owner.channelId != -1L ? channelDatabase.getRecordsForChannel(this.owner.serverChannelId, this.owner.channelId, this.owner.channelType) : channelDatabase.getRecordsForServerChannel(this.owner.serverChannelId, this.owner.channelType);
    this.owner.adapter.setItems(channelItemList);
    // An empty result shows the empty view on a black background. The previous background is restored
    // when items return.
    if (this.owner.adapter.getItemCount() == 0) {
      // The background is saved only once, so repeated empty results keep the original and do not
      // save the black one in its place.
      if (!this.backgroundSaved) {
        this.savedBackground = this.owner.rootView.getBackground();
        this.backgroundSaved = true;
      }
      this.owner.rootView.setBackgroundResource(R.color.black);
      this.owner.listView.setVisibility(View.GONE);
      this.owner.emptyView.setVisibility(View.VISIBLE);
    } else {
      // The background is restored only if it was saved, so a non-empty first result leaves it
      // untouched.
      if (this.backgroundSaved) {
        this.owner.rootView.setBackground(this.savedBackground);
        this.backgroundSaved = false;
      }
      this.owner.listView.setVisibility(View.VISIBLE);
      this.owner.emptyView.setVisibility(View.GONE);
    }
  }
}
