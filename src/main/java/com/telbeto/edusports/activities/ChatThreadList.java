/*
 * Builds the list in threads from one ChannelDatabase query per load and shows it through
 * ThreadAdapter. loadThreadList clears, refills and notifies, and it runs on create and after
 * every returned activity result. Receivers are registered for new-message, status and delete
 * broadcasts and removed in onDestroy. Subclasses can replace the item listener, the receivers and
 * fill, and item() turns each row into a ChannelThreadItem whose title and subtitle depend on the
 * thread type.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import java.util.ArrayList;

import app.channel.model.ChannelThreadItem;

/**
 * The chat threads of a kast ("kastid"), else of a channel ("channelid"), else the private chats,
 * latest first, each with its last message and unread count. It follows new messages.
 */
public class ChatThreadList extends BaseActivity {
    /**
     * Each is 0 when its extra is missing; fill tests kastId first, so a kast id wins over a
     * channel id.
     */
    long kastId, channelId;
    String title;
    /**
     * threads is the adapter's data. It is refilled in place (clear, then add), so the final
     * adapter always reads the current list.
     */
    final ArrayList<ChannelThreadItem> threads = new ArrayList<>();
    final ThreadAdapter adapter = new ThreadAdapter();
    BroadcastReceiver newMessageReceiver, statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_thread_list);
        kastId = getIntent().getLongExtra("kastid", 0);
        channelId = getIntent().getLongExtra("channelid", 0);
        title = getIntent().getStringExtra("title");
        // A null title becomes "" so the toolbar and item() can test isEmpty(). An empty title
        // shows "Chats" and lets each row fall back to its channel text.
        if (title == null) title = "";
        Toolbar toolbar = (Toolbar) findViewById(R.id.chat_threads_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title.isEmpty() ? "Chats" : title);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView list = (ListView) findViewById(R.id.chat_thread_list);
        list.setEmptyView(findViewById(R.id.chat_threads_empty));
        list.setAdapter(adapter);
        // The receivers are created and registered before the first load; itemListener and
        // registerReceivers are hooks that a subclass overrides.
        list.setOnItemClickListener(itemListener());
        registerReceivers();
        loadThreadList();
    }

    AdapterView.OnItemClickListener itemListener() {
        return new ChatThreadItemListener(this);
    }

    void registerReceivers() {
        newMessageReceiver = new ChatThreadRefreshReceiver(this);
        statusReceiver = new ChatThreadReloadReceiver(this);
        register();
    }

    /**
     * The status receiver listens for both message status and chat delete. Both receivers must
     * exist before this runs, and onDestroy unregisters the same two objects.
     */
    void register() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(newMessageReceiver, new IntentFilter("KAST.CHAT.NEWMSG"));
        IntentFilter status = new IntentFilter("KAST.CHAT.MSG_STAT");
        status.addAction("CHAT_DELETE");
        broadcasts.registerReceiver(statusReceiver, status);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result reloads, whatever its request or result code, so a newly sent
        // message or new thread shows at once.
        loadThreadList();
    }

    public void loadThreadList() {
        threads.clear();
        fill(new ChannelDatabase(this));
        adapter.notifyDataSetChanged();
    }

    void fill(ChannelDatabase db) {
        // Only one query runs: kast threads when kastId is set, else the channel's threads, else
        // the parameterless query.
        Cursor c = kastId != 0 ? db.getKastThreads(kastId) : channelId != 0 ? db.getChatThreads(channelId) : db.getChatThreads();
        while (c.moveToNext()) threads.add(item(db, c, title));
        c.close();
    }

    /** A thread row with its last message; a private chat is titled by the other user, masked until accepted. */
    ChannelThreadItem item(ChannelDatabase db, Cursor c, String threadTitle) {
        // Type 5 rows take the creator's name as title and the possibly masked creator number as
        // subtitle. Other rows take threadTitle, or the getSubscriberIds text when threadTitle is
        // empty, with that text as subtitle.
        int type = intColumn(c, "ThreadType");
        String channelName = db.getSubscriberIds(c.getLong(c.getColumnIndex("ChannelID")));
        String number = stringColumn(c, "ThreadCreatorNo");
        int status = intColumn(c, "ChatThreadOneToOneStatus");
        // Unless status is 1 or 2, a number of at least 6 characters keeps its first 4 and last 2
        // characters, and lowercase letters and digits between them become X: "9876543210" becomes
        // "9876XXXX10". Shorter numbers are shown as they are.
        if (status != 1 && status != 2 && number.length() >= 6) {
            number = number.substring(0, 4) + number.substring(4, number.length() - 2).replaceAll("[[a-z][0-9]]", "X")
                    + number.substring(number.length() - 2);
        }
        // Positional arguments, so the order must match ChannelThreadItem's constructor.
        ChannelThreadItem t = new ChannelThreadItem(intColumn(c, "_id"), intColumn(c, "UnReadCount"), type, intColumn(c, "MessageContentType"),
                stringColumn(c, "CreatedDate"), stringColumn(c, "MessageContent"), stringColumn(c, "MsgFromName"), intColumn(c, "FromUserType"),
                c.getLong(c.getColumnIndex("KastID")), 0, 0, "", stringColumn(c, "ThreadPhotoURL"),
                type == 5 ? stringColumn(c, "ThreadCreatorName") : threadTitle.isEmpty() ? channelName : threadTitle,
                type == 5 ? number : channelName, c.getLong(c.getColumnIndex("ChannelID")), stringColumn(c, "ThreadID"),
                intColumn(c, "MessageDelveryStatus"), intColumn(c, "IsMyMsg"), intColumn(c, "ChatDeleteType"));
        // The adapter reads channelName to title type 4 rows.
        t.channelName = channelName;
        return t;
    }

    static int intColumn(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }

    /**
     * A NULL column becomes "", which keeps number.length() in item() and the adapter's isEmpty
     * checks from failing.
     */
    static String stringColumn(Cursor c, String column) {
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    class ThreadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return threads.size();
        }

        @Override
        public Object getItem(int position) {
            return threads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return threads.get(position).threadId;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) row = LayoutInflater.from(ChatThreadList.this).inflate(R.layout.chat_thread_row, parent, false);
            ChannelThreadItem t = threads.get(position);
            // A type 2 thread shows its last sender when known, type 4 shows the channel text, and
            // any other type shows the item title.
            String name = t.threadType == 2 && !t.senderName.isEmpty() ? t.senderName : t.threadType == 4 ? t.channelName : t.title;
            ((TextView) row.findViewById(R.id.ct_title)).setText(name);
            // The array is indexed by content type, so 3 shows "{Audio}". Type 0, a negative value
            // or anything above 5 falls through to the message text.
            String[] media = {"", "{Image}", "{Video}", "{Audio}", "{PDF}", "{Location}"};
            // A deleted message shows "Deleted" whatever its content type.
            String last = t.chatDeleteType != 0 ? "Deleted"
                    : t.messageContentType > 0 && t.messageContentType < media.length ? media[t.messageContentType] : t.messageContent;
            // Someone else's message gets a "sender: " prefix, except in type 5 threads.
            if (t.isMyMsg == 0 && !t.senderName.isEmpty() && t.threadType != 5) last = t.senderName + ": " + last;
            ((TextView) row.findViewById(R.id.ct_lastmsg)).setText(last);
            ((TextView) row.findViewById(R.id.ct_time)).setText(t.createdDate.isEmpty() ? ""
                    : AppCore.AppState.networkChecker.getTimeAgo(t.createdDate));
            TextView unread = (TextView) row.findViewById(R.id.ct_unread);
            // The count text is always set, but the badge is visible only above 0.
            unread.setVisibility(t.unreadCount > 0 ? View.VISIBLE : View.GONE);
            unread.setText(String.valueOf(t.unreadCount));
            return row;
        }
    }
}
