package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets download state 1 when a broadcast names this fragment's kast. Other ids are ignored, and a
 * missing id reads as 0.
 */
class ItemUpdateReceiver extends BroadcastReceiver
    {final ContactFragment host;

     ItemUpdateReceiver(ContactFragment contactFragment)
     {
      host=contactFragment;
     }

     @Override
     public void onReceive(Context context, Intent intent)
     {
      long itemId=intent.getLongExtra("itemId",0);
      if(itemId==host.kastId)
      {
       host.mediaDownloading=1;
       host.thumbPlayer.setMediaStatus(host.mediaDownloading);
      }
     }
    }
