/*
 * Binds a list of ChannelInfo to home_channel_item tiles in a RecyclerView, reading only each
 * entry's channelData. The constructor and setChannels keep the list by reference and set the
 * optional empty view's visibility. setChannels sends no notification itself, so a caller that
 * swaps lists must also tell the RecyclerView to redraw. Each bind adds the two unread counters
 * into one badge and sends taps to the listener: a short tap goes to onChannelAction, and a long
 * press goes to onChannelClick and consumes the event.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.model.ChannelInfo;
import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppSettings;

import java.util.ArrayList;

/**
 * Channel tiles of the home grid (ChannelListFragment): logo, name, description when
 * AppSettings.showChannelDesc is set, and the unread count (kasts plus chat). A tap opens the
 * channel (onChannelAction), a long press its details (onChannelClick). emptyView shows while the
 * list is empty.
 */
public class ChannelAdapter2 extends RecyclerView.Adapter<ChannelAdapter2.Holder> {

    public interface ChannelActionListener {
        void onChannelClick(ChannelInfo ch);

        void onChannelAction(ChannelInfo ch);
    }

    final Context context;
    /**
     * Not final because setChannels replaces it; the adapter reads this same list object, so later
     * changes to it show on the next redraw.
     */
    ArrayList<ChannelInfo> channels;
    final TextView emptyView;
    final ChannelActionListener listener;

    public ChannelAdapter2(Context context, ArrayList<ChannelInfo> channels, TextView emptyView, ChannelActionListener listener) {
        this.context = context;
        this.emptyView = emptyView;
        this.listener = listener;
        setChannels(channels);
    }

    /**
     * The empty view matches the list only as it is at this call; items added to the same list
     * later do not hide it until setChannels runs again. A null list throws at isEmpty.
     */
    public void setChannels(ArrayList<ChannelInfo> channels) {
        this.channels = channels;
        if (emptyView != null) emptyView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.home_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ChannelInfo ch = channels.get(position);
        holder.name.setText(ch.channelData.name);
        holder.sub.setText(ch.channelData.pageTitle);
        // The global setting is read on every bind, so a change to it shows once rows are bound
        // again.
        holder.sub.setVisibility(AppSettings.showChannelDesc != 0 ? View.VISIBLE : View.GONE);
        // For example, unreadCount 3 and chatUnreadCount 2 give a badge of "5"; a sum of 0 or
        // below hides the badge.
        int unread = ch.channelData.unreadCount + ch.channelData.chatUnreadCount;
        holder.unread.setText(String.valueOf(unread));
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        String logo = ch.channelData.logoUrl;
        // A null or empty logo clears the drawable, so a recycled tile does not keep the previous
        // channel's logo.
        if (logo != null && !logo.isEmpty()) ImageLoader.with(context).load(logo).into(holder.logo);
        else holder.logo.setImageDrawable(null);
        // Listeners are set again on every bind and capture this position's ch, so a recycled view
        // acts on the channel it now shows; listener must not be null or a tap throws.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChannelAction(ch);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onChannelClick(ch);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Looks up the four tile views once for each inflated tile, so binds do not search the view
     * tree.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name, sub, unread;

        Holder(View v) {
            super(v);
            logo = v.findViewById(R.id.hci_logo);
            name = v.findViewById(R.id.hci_name);
            sub = v.findViewById(R.id.hci_sub);
            unread = v.findViewById(R.id.hci_unread);
        }
    }
}
