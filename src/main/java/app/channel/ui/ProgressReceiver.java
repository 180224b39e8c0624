/*
 * Turns download progress broadcasts into a percentage on the contact fragment's thumbnail player,
 * only for the kast that the fragment shows.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbeto.edusports.views.ThumbMediaPlayer;

class ProgressReceiver extends BroadcastReceiver
    {
    final ContactFragment fragment;

    ProgressReceiver(ContactFragment kastFragment)
    {
        fragment=kastFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent!=null)
        {
            long itemId = intent.getLongExtra("itemId", 0);
            if(itemId==fragment.kastId)
            {
                // 100L makes the product a long, so large byte counts do not overflow int; e.g.
                // 512 of 2048 gives 51200 / 2048 = 25. A missing size reads as 1.
                int progress = (int) (100L * intent.getIntExtra("itemDownloaded", 0) / intent.getIntExtra("itemSize", 1));
                ThumbMediaPlayer thumbPlayer = fragment.thumbPlayer;
                // A player that does not exist yet gets no update.
                if(thumbPlayer!=null)
                {
                    thumbPlayer.setProgressBar(progress);
                }
            }
        }
    }
}
