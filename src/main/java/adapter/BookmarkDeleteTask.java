/*
 * Runnable bound to one adapter item holder. It either toggles that item's bookmark or tries to
 * delete it, depending on the flag given at construction. Each path writes through a
 * ChannelDatabase, vibrates for 50 ms and updates the holder's label and button background so the
 * row shows the outcome. The bookmark state is kept on the holder itself and flipped after each
 * write, so running a bookmark task twice on the same holder undoes the first run.
 */
package adapter;

import android.os.Vibrator;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.ChannelCounter;

class BookmarkDeleteTask implements Runnable {
    final KastAdapter.ItemHolder holder;
    /**
     * True selects the bookmark toggle; false selects the delete attempt.
     */
    final boolean isBookmark;

    BookmarkDeleteTask(KastAdapter.ItemHolder holder, boolean isBookmark) {
        this.holder = holder;
        this.isBookmark = isBookmark;
    }

    @Override
    public void run() {
        // Toggles the bookmark, otherwise tries to delete the item
        if (isBookmark) {
            ChannelCounter channelDb = new ChannelDatabase(holder.kastAdapter.context);
            ((Vibrator) holder.kastAdapter.context.getSystemService("vibrator")).vibrate(50L);
            TextView bookmarkIcon = holder.views.bookmarkIcon;
            TextView bookmarkLabel = holder.views.bookmarkLabel;
            KastAdapter.ItemHolder item = holder;
            // The holder's current flag sets the direction: a bookmarked item is written as 0 and
            // an unbookmarked one as 1, each keyed by kastId and the session's user id.
            if (item.isBookmarked) {
                channelDb.setBookmark(item.kastId, 0, item.kastAdapter.session.getUserId());
                bookmarkIcon.setText("{fa-bookmark-o}");
                bookmarkLabel.setText(holder.kastAdapter.context.getResources().getString(R.string.unbookmarked));
            } else {
                channelDb.setBookmark(item.kastId, 1, item.kastAdapter.session.getUserId());
                bookmarkIcon.setText("{fa-bookmark}");
                bookmarkLabel.setText(holder.kastAdapter.context.getResources().getString(R.string.bookmarked));
            }
            // Flipped only after the database write and the label change, so the next run reads
            // the new state.
            item.isBookmarked = !item.isBookmarked;
            holder.views.bookmarkButton.setBackgroundResource(0);
        } else {
            KastAdapter.ItemHolder item = holder;
            // Deletion goes ahead only when deleteAllowed is exactly 1; any other value shows the
            // cannot-delete label and touches no data.
            if (item.deleteAllowed == 1) {
            	ChannelCounter channelDb = new ChannelDatabase(item.kastAdapter.context);
                ((Vibrator) holder.kastAdapter.context.getSystemService("vibrator")).vibrate(50L);
                KastAdapter.ItemHolder item1 = holder;
                channelDb.deleteKast(item1.kastId, item1.channelId, false);
                TextView statusView = holder.views.deleteLabel;
                statusView.setText(holder.kastAdapter.context.getResources().getString(R.string.deleted));
                // Both outcomes use this same ARGB colour for the status label.
                statusView.setTextColor(-65536);
                holder.views.deleteButton.setBackgroundResource(0);
            } else {
                ((Vibrator) item.kastAdapter.context.getSystemService("vibrator")).vibrate(50L);
                TextView statusView = holder.views.deleteLabel;
                statusView.setText(holder.kastAdapter.context.getResources().getString(R.string.cant_deleted));
                statusView.setTextColor(-65536);
                holder.views.deleteButton.setBackgroundResource(0);
            }
        }
    }
}
