/*
 * Turns a tap on a thread row into the launch of a chat screen. It picks the screen from the
 * tapped item's channel type, its thread type and how many local threads are stored for its kast.
 * Every branch starts the activity through the owning fragment with request code 26, so the result
 * is delivered back to that fragment.
 */
package app.channel.ui;

import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;

import com.telbeto.edusports.activities.ChatBotActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import app.channel.model.ChannelThreadItem;

class ChannelItemClickListener  implements AdapterView.OnItemClickListener {
    /**
     * Fragment used both as the Context for each Intent and as the caller of
     * startActivityForResult.
     */
    final app.channel.ui.ChannelFragmentB owner;

    ChannelItemClickListener(app.channel.ui.ChannelFragmentB owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter is expected to hold ChannelThreadItem rows, and the cast relies on that.
        ChannelThreadItem ch = (ChannelThreadItem) parent.getAdapter().getItem(position);
        // The channel type is compared as a string, and the null check keeps a row without a type
        // from throwing here. Such a row falls through to the thread-type checks.
        if (ch.channelType != null && ch.channelType.equals("9")) {

            Intent intent = new Intent(owner.getActivity(), ChatBotActivity.class);
            intent.putExtra("title", ch.title);
            intent.putExtra("channelid", ch.channelId);
            intent.putExtra("channelHandle", ch.titleSub);
            intent.putExtra("channelType", ch.channelType);

            owner.startActivityForResult(intent, 26);
        } else if (ch.threadType == 1 || ch.threadType == 2) {
            // For thread types 1 and 2, the number of local threads for this kast decides the
            // destination: none, exactly one, or several.
            Cursor queryThreadsCursor = new ChannelDatabase(AppCore.AppState).queryThreadsByKast(ch.kastId);
            if (queryThreadsCursor.getCount() == 0) {

                Intent intent = new Intent(owner.getContext(), KastChatActivity.class);
                intent.putExtra("pthreadid", 0);
                intent.putExtra("kastid", ch.kastId);
                intent.putExtra("title", ch.title);
                intent.putExtra("channelid", ch.channelId);
                intent.putExtra("titlesub", ch.titleSub);
                intent.putExtra("threadtype", ch.threadType);

                owner.startActivityForResult(intent, 26);
            } else if (queryThreadsCursor.getCount() == 1) {
                // With exactly one row, moveToFirst is needed before reading, because a fresh
                // cursor sits before the first row. That row's _ID becomes the thread to open.
                queryThreadsCursor.moveToFirst();
                Intent intent = new Intent(owner.getContext(), KastChatActivity.class);
                intent.putExtra("pthreadid", queryThreadsCursor.getLong(queryThreadsCursor.getColumnIndex(BaseColumns._ID)));
                intent.putExtra("kastid", ch.kastId);
                intent.putExtra("title", ch.title);
                intent.putExtra("channelid", ch.channelId);
                intent.putExtra("titlesub", ch.titleSub);
                intent.putExtra("threadtype", ch.threadType);
                owner.startActivityForResult(intent, 26);
            } else {

                Intent intent = new Intent(owner.getContext(), ChatThreadList.class);
                intent.putExtra("kastid", ch.kastId);
                intent.putExtra("title", ch.title);
                intent.putExtra("channelid", 0);
                owner.startActivityForResult(intent, 26);
            }
            // Closed after whichever of the three branches ran; the cursor is not used after this
            // point.
            queryThreadsCursor.close();
        } else {

            Intent intent = new Intent(owner.getContext(), KastChatActivity.class);
            intent.putExtra("pthreadid", (long)ch.threadId);
            intent.putExtra("kastid", 0);
            intent.putExtra("title", ch.title);
            intent.putExtra("channelid", ch.channelId);
            intent.putExtra("titlesub", ch.titleSub);
            intent.putExtra("threadtype", ch.threadType);
            intent.putExtra("onetoonedestdid", ch.oneToOneDestId);
            owner.startActivityForResult(intent, 26);

        }
    }
}
