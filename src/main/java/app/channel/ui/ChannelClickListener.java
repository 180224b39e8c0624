/*
 * Click handler for a channel row: readies the hosting KastActivity for the channel, then passes
 * type and ids to the host's onChannelClick.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class ChannelClickListener implements View.OnClickListener {
  final ItemProgressOwner host;
  final int channelType;
  final String channelIdText;
  final long serverChannelId;

  ChannelClickListener(ItemProgressOwner offChatToKastFragment, int channelType2,
      String l, long id) {
    this.host = offChatToKastFragment;
    this.channelType = channelType2;
    this.channelIdText = l;
    this.serverChannelId = id;
  }

  @Override
  public void onClick(View view) {
    ((KastActivity) this.host.getActivity()).prepareForChannel();
    // channelIdText must parse as a decimal long, or parseLong throws NumberFormatException after
    // prepareForChannel has already run.
    this.host.onChannelClick(channelType, Long.parseLong(channelIdText), serverChannelId);
  }
}
