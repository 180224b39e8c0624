/*
 * Binds ChatMessage rows to chat_message_row views and styles each as the user's own message,
 * someone else's message or a system line. At most one body view is shown, chosen first by delete
 * state and then by contentType. Updates find messages by messageUid, but selection is keyed by
 * list position in a SparseBooleanArray. Media files are looked for per thread under the app's
 * files directory and opened through FileProvider, or through mediaUrl when no file is stored.
 * chatActivity is optional; without it a sender's name cannot be tapped.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.views.AudioPlayer2;

import java.io.File;
import java.util.ArrayList;

import app.image.loader.ImageLoader;
import lib.kast.app.model.ChatMessage;

/**
 * The rows of a chat thread: the user's own messages on the right with their delivery state,
 * others' on the left with the sender's name (a tap opens a private chat with the sender), system
 * lines in the middle. Rows can be selected.
 */
public class MessageListAdapter extends BaseAdapter {
    final Context context;
    /**
     * The list passed in is kept, not copied, and addMessage and updateMessage change it in place.
     */
    final ArrayList<ChatMessage> messages;
    final SparseBooleanArray selected = new SparseBooleanArray();
    public KastChatActivity chatActivity;

    public MessageListAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's id field, not its messageUid.
        return messages.get(position).id;
    }

    /** A message already listed (same uid) is updated, not added again. */
    public void addMessage(ChatMessage message) {
        // No notification is sent here, so the new row shows on the next redraw.
        if (!updateMessage(message)) messages.add(message);
    }

    /** Puts the newer copy of a message (same uid) in its place; false when it is not listed. */
    public boolean updateMessage(ChatMessage message) {
        boolean found = false;
        for (int i = 0; i < messages.size(); i++) {
            // Entries with a null messageUid never match, so a message whose messageUid is null is
            // always appended. The loop keeps going after a match, so every entry with that uid is
            // replaced.
            if (messages.get(i).messageUid != null && messages.get(i).messageUid.equals(message.messageUid)) {
                messages.set(i, message);
                found = true;
            }
        }
        return found;
    }

    public void toggleSelection(int position, View row) {
        // Unselecting deletes the key instead of storing false, so selected.size() counts only
        // selected rows, which getSelectedItems relies on.
        if (selected.get(position)) selected.delete(position);
        else selected.put(position, true);
        // The visible row is tinted right away; getView applies the same colour when the row is
        // drawn again.
        if (row != null) row.setBackgroundColor(selected.get(position) ? 0x4433B5E5 : Color.TRANSPARENT);
    }

    public ChatMessage[] getSelectedItems() {
        ChatMessage[] items = new ChatMessage[selected.size()];
        // SparseBooleanArray keeps its keys in ascending order, so the result follows list order;
        // for example, selecting 5 and then 2 gives messages 2 and 5.
        for (int i = 0; i < selected.size(); i++) items[i] = messages.get(selected.keyAt(i));
        return items;
    }

    /** The callers redraw the list afterwards. */
    public void clearSelection() {
        selected.clear();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.chat_message_row, parent, false);
        final ChatMessage m = messages.get(position);
        // The background is applied again on every bind because recycled rows carry their old
        // tint.
        row.setBackgroundColor(selected.get(position) ? 0x4433B5E5 : Color.TRANSPARENT);
        boolean mine = m.isMyMessage == 1;
        LinearLayout bubble = row.findViewById(R.id.cp_bubble);
        ((LinearLayout) row).setGravity(m.sysMsgType != 0 ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        bubble.setBackgroundColor(m.sysMsgType != 0 ? 0xFFEEEEEE : mine ? 0xFFDCF8C6 : Color.WHITE);

        TextView from = row.findViewById(R.id.cp_msgfrom);
        from.setVisibility(mine || m.sysMsgType != 0 ? View.GONE : View.VISIBLE);
        from.setText(m.fromName);
        // Tapping the name opens a one-to-one chat only for others' messages outside thread type 5
        // and while chatActivity is set; otherwise the listener is cleared so a recycled row does
        // not keep an old one.
        from.setOnClickListener(mine || m.threadType == 5 || chatActivity == null ? null : v -> chatActivity.openOneToOneChat(m));

        // The reply block is shown only when replyId is non-empty, but its two texts are set
        // either way.
        boolean reply = m.replyId != null && !m.replyId.isEmpty();
        row.findViewById(R.id.cp_reply).setVisibility(reply ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.cp_replyfrom)).setText(m.replyFrom);
        ((TextView) row.findViewById(R.id.cp_replytext)).setText(m.replyText);

        TextView text = row.findViewById(R.id.cp_msgtext);
        TextView deleted = row.findViewById(R.id.deletemsg);
        ImageView image = row.findViewById(R.id.image_player);
        View video = row.findViewById(R.id.cp_msg_mediaplayer), audio = row.findViewById(R.id.audio_player);
        TextView pdf = row.findViewById(R.id.pdf_player);
        // Every body view is hidden first, so a recycled row never shows the previous message's
        // content.
        text.setVisibility(View.GONE);
        deleted.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
        audio.setVisibility(View.GONE);
        pdf.setVisibility(View.GONE);
        // For example, pThreadId 12 and mediaPath "a.jpg" give filesDir/LK/Chat/12/a.jpg; a null
        // or empty mediaPath makes stored false no matter what the path is.
        final File file = new File(context.getFilesDir(), "LK/Chat/" + m.pThreadId + "/" + m.mediaPath);
        boolean stored = m.mediaPath != null && !m.mediaPath.isEmpty() && file.isFile();
        // Delete state comes before contentType: type 2 names who deleted the message, and any
        // other non-zero type says an admin did.
        if (m.chatDeleteType != 0) {
            deleted.setVisibility(View.VISIBLE);
            deleted.setText(m.chatDeleteType == 2 ? "{fa-ban} Deleted by " + m.chatDeleteBy : "{fa-ban} Deleted by admin");
        } else if (m.contentType == 0) {
            text.setVisibility(View.VISIBLE);
            text.setText(m.text);
        } else if (m.contentType == 1 || m.contentType == 5) {
            image.setVisibility(View.VISIBLE);
            if (stored) ImageLoader.with(context).manager().load(file).into(image);
            else if (m.mediaUrl != null && !m.mediaUrl.isEmpty()) ImageLoader.with(context).manager().load(m.mediaUrl).into(image);
            image.setOnClickListener(v -> open(file, "image/*", m));
        } else if (m.contentType == 2) {
            video.setVisibility(View.VISIBLE);
            // The video view is only a tap target; the file or URL is chosen when it is tapped.
            video.setOnClickListener(v -> open(file, "video/*", m));
        } else if (m.contentType == 3) {
            audio.setVisibility(View.VISIBLE);
            // The audio player is created only when the file is stored; otherwise the view just
            // shows.
            if (stored) new AudioPlayer2(context, audio, file.getAbsolutePath(), m.pThreadId);
        } else if (m.contentType == 4) {
            pdf.setVisibility(View.VISIBLE);
            // The label uses mediaPath as the file name, or "PDF" when it is null or empty.
            pdf.setText("{fa-file-pdf-o} " + (m.mediaPath == null || m.mediaPath.isEmpty() ? "PDF" : m.mediaPath));
            pdf.setOnClickListener(v -> open(file, "application/pdf", m));
        }

        TextView status = row.findViewById(R.id.cp_delvstatus);
        // Delivery state shows only on the user's own messages that are not system lines.
        status.setVisibility(mine && m.sysMsgType == 0 ? View.VISIBLE : View.GONE);
        // deliveryStatus indexes both arrays: 0 to 4 map to not sent, sent, delivered, not
        // delivered and read. A value outside that range leaves the text and colour from the row's
        // previous bind.
        int[] icons = {R.string.not_send_icon, R.string.send_icon, R.string.delivered_icon, R.string.not_delivered_icon, R.string.read_by_user_icon};
        int[] colors = {0x66000000, 0x66000000, 0xFF00EE00, Color.RED, 0xFF00EE00};
        if (m.deliveryStatus >= 0 && m.deliveryStatus < icons.length) {
            status.setText(context.getString(icons[m.deliveryStatus]));
            status.setTextColor(colors[m.deliveryStatus]);
        }
        ((TextView) row.findViewById(R.id.cp_hrsago)).setText(AppCore.AppState.networkChecker.getTimeAgo(m.createdDate));
        return row;
    }

    /** Opens a stored media file in the app that shows its type; the address of one not stored yet. */
    void open(File file, String type, ChatMessage m) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The file is checked again when tapped, so a file that appeared after binding is opened
        // locally.
        if (file.isFile()) {
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            view.setDataAndType(FileProvider.getUriForFile(context, "com.telbeto.edusports.fileprovider", file), type);
            // The read grant lets the receiving app open the content URI.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (m.mediaUrl != null && !m.mediaUrl.isEmpty()) {
            view.setData(Uri.parse(m.mediaUrl));
        } else {
            // With no stored file and no URL, the tap does nothing.
            return;
        }
        // NEW_TASK is needed because context may not be an Activity.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(view);
        } catch (RuntimeException e) {
            AppCore.AppState.networkChecker.showToast(context.getString(R.string.toast_mediaformatnot), 0);
        }
    }
}
