package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets upload state 1 when a broadcast names this fragment's itemId. Other ids are ignored, and a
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
      if(itemId==host.itemId)
      {
       host.uploadState=1;
       host.progressHandler.updateState(host.uploadState);
      }
     }
    }
