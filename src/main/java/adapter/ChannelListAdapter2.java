/*
 * Backs a ListView with ChannelInfo rows, each of which is either a chat thread or a channel as
 * chosen by isThread. getItemId and getView both branch on that flag: thread rows read only
 * info.thread and channel rows read only info.channel. Rows reuse the home_channel_item tile
 * layout. updateItems swaps in a new list and redraws.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.channel.model.ChannelInfo;
import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;

import java.util.ArrayList;

/**
 * Rows of SubscribedChannelFragment: subscribed channels (name, last message, unread count) and
 * chat threads (creator, last message). A row's id is the channel's local id (the thread's for a
 * thread row), which the fragment passes on as "channelid".
 */
public class ChannelListAdapter2 extends BaseAdapter {
    final Activity activity;
    /**
     * Replaced as a whole by updateItems; the list is held by reference, not copied.
     */
    ArrayList<ChannelInfo> items;

    public ChannelListAdapter2(Activity activity, ArrayList<ChannelInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    public void updateItems(ArrayList<ChannelInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        ChannelInfo info = items.get(position);
        // The id comes from whichever side isThread selects, so a row only needs that side to be
        // set.
        return info.isThread ? info.thread.threadId : info.channel.channelId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, but its child views are looked up again on each call.
        if (view == null) view = activity.getLayoutInflater().inflate(R.layout.home_channel_item, parent, false);
        ChannelInfo info = items.get(position);
        String name, sub, logo;
        int unread;
        if (info.isThread) {
            name = info.thread.title;
            sub = info.thread.messageContent;
            logo = info.thread.photoUrl;
            unread = info.thread.unreadCount;
        } else {
            name = info.channel.name;
            // A channel's subtitle prefers lastMsgTitle and falls back to messageContent when that
            // is null or empty; for example, an empty title with content "Hi" shows "Hi".
            sub = info.channel.lastMsgTitle != null && !info.channel.lastMsgTitle.isEmpty() ? info.channel.lastMsgTitle : info.channel.messageContent;
            logo = info.channel.logoUrl;
            // A thread shows only its own unread count, while a channel adds its kast and chat
            // counts together.
            unread = info.channel.unreadCount + info.channel.chatUnreadCount;
        }
        ((TextView) view.findViewById(R.id.hci_name)).setText(name);
        ((TextView) view.findViewById(R.id.hci_sub)).setText(sub);
        TextView count = view.findViewById(R.id.hci_unread);
        count.setText(String.valueOf(unread));
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        ImageView logoView = view.findViewById(R.id.hci_logo);
        // Clearing the drawable stops a recycled row from keeping another row's logo when there is
        // none.
        if (logo != null && !logo.isEmpty()) ImageLoader.with(activity).load(logo).into(logoView);
        else logoView.setImageDrawable(null);
        return view;
    }
}
