/*
 * Lists one media kind's downloaded files for a channel as a three-column grid. newInstance packs
 * the type and ids into arguments that onCreate reads back. onCreateView registers local receivers
 * for deletions, finished downloads and the player's back action, then runs reloadChannels, which
 * finishes by invoking the list receiver directly. Selection is a flag on each record: a long
 * press toggles it and invalidates the menu, which offers Delete only while something is selected.
 * Confirming the delete removes the records through ChannelDatabase and reloads the grid.
 */
package app.channel.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.FullScreenImageAMainActivity;
import com.telbeto.edusports.activities.FullScreenVideoActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.views.ThumbMediaPlayer;

import java.io.File;
import java.util.ArrayList;

import app.channel.model.ChannelRecord;

/**
 * One tab of the gallery: the downloaded images, videos, audios or documents of a channel, as a
 * grid. A tap opens the item (images in the full-screen pager); a long press selects it for the
 * delete action of the menu.
 */
public class MediaGalleryFragment extends Fragment {
    public enum MediaType { Images, Videos, Audios, DOCs }

    /**
     * Each index equals a MediaType ordinal: 0 images, 1 videos, 2 audios. DOCs has no entry and
     * is the fallback.
     */
    static final String[] EXTENSIONS = {"jpg|jpeg|png|gif|webp|bmp", "mp4|3gp|mkv|webm|mov", "mp3|m4a|aac|amr|ogg|wav|3ga"};

    /** The tab (a MediaType ordinal) of a file by its name's extension; DOCs for any other file. */
    public static int mediaKind(String name) {
        // Lowercasing makes the match case-insensitive, so "IMG.JPG" lands on the Images tab.
        name = name.toLowerCase();
        for (int kind = 0; kind < EXTENSIONS.length; kind++) {
            // The pattern needs a dot and the extension at the very end. For example, "clip.mp4"
            // matches kind 1, while "mp4notes.txt" matches no entry and becomes DOCs (3).
            if (name.matches(".*\\.(" + EXTENSIONS[kind] + ")$")) return kind;
        }
        return MediaType.DOCs.ordinal();
    }

    /** -1 when the gallery was opened without them; records are read by the local channel id. */
    long serverChannelId = -1, channelId = -1, chatThreadId = -1;
    /** The tab's media type, as its ordinal. */
    int channelType;
    View rootView, emptyView;
    RecyclerView listView;
    /**
     * A single adapter lives as long as the fragment; setItems replaces its items list wholesale.
     */
    final RecordAdapter adapter = new RecordAdapter();
    /**
     * One receiver instance serves both actions and is also called directly by reloadChannels.
     */
    final ChannelListReceiver listReceiver = new ChannelListReceiver(this);
    /**
     * A new receiver is created in each onCreateView, so onDestroyView unregisters the same
     * instance that was registered.
     */
    MediaPlayerBackReceiver backReceiver;

    public static MediaGalleryFragment newInstance(MediaType type, long channelId, long chatThreadId) {
        MediaGalleryFragment fragment = new MediaGalleryFragment();
        Bundle args = new Bundle();
        // The type is stored as its ordinal, which matches channelType and the EXTENSIONS index.
        args.putInt("mediatype", type.ordinal());
        args.putLong("channelid", channelId);
        args.putLong("chatthreadid", chatThreadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelType = getArguments().getInt("mediatype");
        // The -1 default marks a missing id; reloadChannels then skips the database step.
        channelId = getArguments().getLong("channelid", -1);
        chatThreadId = getArguments().getLong("chatthreadid", -1);
        // This is needed for onCreateOptionsMenu to be called, and that is where the Delete item
        // is added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_list2, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.gallery_list);
        emptyView = rootView.findViewById(R.id.gallery_empty);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        listView.setAdapter(adapter);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        // Registration happens per view and is undone in onDestroyView, so the receivers run only
        // while the grid exists.
        manager.registerReceiver(listReceiver, new IntentFilter("LK.MEDIA.DELETE"));
        manager.registerReceiver(listReceiver, new IntentFilter("DownloadManager.Action.Success"));
        backReceiver = new MediaPlayerBackReceiver(this);
        // The action name is prefixed with the app code string, so only broadcasts built with the
        // same prefix reach this receiver.
        manager.registerReceiver(backReceiver, new IntentFilter(getString(R.string.config_appcode) + ".GALLERY.onBack"));
        // Fills the grid at once instead of waiting for a broadcast.
        reloadChannels();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(listReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(backReceiver);
        super.onDestroyView();
    }

    /** Stops media played in place and lists the records again, first storing the channel's latest. */
    void reloadChannels() {
        // isPlaying is a static flag shared by all players, while the player stopped here is the
        // one in this gallery's layout.
        if (ThumbMediaPlayer.isPlaying) ((ThumbMediaPlayer) rootView.findViewById(R.id.gallery_player)).stopPlayback();
        if (channelId != -1) {
            ChannelDatabase database = new ChannelDatabase(getContext());
            // Reads the channel's records and writes them straight back through saveChannelRecords
            // before the list is rebuilt; a null result skips the write.
            ArrayList<ChannelRecord> records = database.getChannelRecords(channelId, "1,2,3,4,7,8,9", false);
            if (records != null) database.saveChannelRecords(records.toArray(new ChannelRecord[records.size()]));
        }
        // An empty Intent runs the receiver's refresh on the spot, the same code a delete or
        // download broadcast triggers.
        listReceiver.onReceive(getContext(), new Intent());
    }

    /** Delete confirmed: the selected records go, with their files. */
    void onDialogClick() {
        // Deletes the records flagged at confirm time; with nothing selected, the array is simply
        // empty.
        new ChannelDatabase(getContext()).deleteRecords(adapter.selected().toArray(new ChannelRecord[0]));
        reloadChannels();
        // The menu is rebuilt so that Delete reflects the selection after the reload.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Every tab adds to the same activity menu. The isVisible check keeps hidden tabs from
        // adding their own Delete, and the item appears only with at least one selected record.
        if (isVisible() && !adapter.selected().isEmpty())
            menu.add(0, R.id.menu_item_delete_media, 0, R.string.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Hidden tabs pass the item on, so only the visible tab acts on it.
        if (item.getItemId() != R.id.menu_item_delete_media || !isVisible()) return super.onOptionsItemSelected(item);
        // The positive button hands this fragment to ClickDismissListener; Cancel has a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(getContext()).setMessage(R.string.delete_media_confirm)
                .setPositiveButton(R.string.delete, new ClickDismissListener(this))
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    /** Whether a downloaded record belongs on this tab, by its file's extension. */
    boolean onThisTab(ChannelRecord record) {
        // A record counts only once its file is on disk: a null path, a missing file or a
        // directory keeps it off every tab.
        if (record.filePath == null || !new File(record.filePath).isFile()) return false;
        return mediaKind(record.filePath) == channelType;
    }

    void open(int position) {
        // position comes from the clicked holder. Images send the whole tab list plus the index so
        // the pager can swipe from that item; videos send one record and other kinds send only the
        // path.
        ChannelRecord record = adapter.items.get(position);
        if (channelType == MediaType.Images.ordinal()) {
            startActivity(new Intent(getContext(), FullScreenImageAMainActivity.class).putExtra("mediaData", adapter.items)
                    .putExtra("mediaDataPosition", position).putExtra("mediaFromGallery", true));
        } else if (channelType == MediaType.Videos.ordinal()) {
            startActivity(new Intent(getContext(), FullScreenVideoActivity.class).putExtra("mediaData", record));
        } else {
            AppCore.AppState.openLocalFile(getContext(), record.filePath);
        }
    }

    /** The grid of one tab's records. */
    class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ChannelRecord> items = new ArrayList<>();

        void setItems(ArrayList<ChannelRecord> records) {
            // A fresh list is built on each call, so a null input leaves an empty grid.
            items = new ArrayList<>();
            if (records != null) for (ChannelRecord record : records) {
                if (!onThisTab(record)) continue;
                // Each kept record is changed in place: its media type is set to 2 and it is
                // marked deletable and shareable.
                record.mediaType = 2;
                record.deletable = record.shareable = true;
                items.add(record);
            }
            notifyDataSetChanged();
        }

        ArrayList<ChannelRecord> selected() {
            // Selection is computed from the flags on each call, so it always matches the current
            // items.
            ArrayList<ChannelRecord> selected = new ArrayList<>();
            for (ChannelRecord record : items) if (record.selected) selected.add(record);
            return selected;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract; the
            // child views are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final ChannelRecord record = items.get(position);
            View cell = holder.itemView;
            ImageView thumb = (ImageView) cell.findViewById(R.id.gi_thumb);
            IconTextView icon = (IconTextView) cell.findViewById(R.id.gi_icon);
            ((TextView) cell.findViewById(R.id.gi_title)).setText(record.title);
            if (channelType == MediaType.Images.ordinal()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of each dimension (1/16 of the pixels) to keep grid
                // thumbnails small; if decoding fails, the bitmap is null and the cell stays
                // blank.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(record.filePath, options);
                thumb.setImageBitmap(bitmap);
                // On images the check icon appears only while selected; other kinds always show an
                // icon, with the check replacing the type icon.
                icon.setText(record.selected ? "{fa-check-circle}" : "");
            } else {
                thumb.setImageDrawable(null);
                icon.setText(record.selected ? "{fa-check-circle}" : channelType == MediaType.Videos.ordinal() ? "{fa-film}"
                        : channelType == MediaType.Audios.ordinal() ? "{fa-music}" : "{fa-file-o}");
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is used because the cell may have
                    // moved since it was bound.
                    open(holder.getAdapterPosition());
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The flag lives on the record that selected() reads. Rebinding redraws the
                    // check, and invalidating the menu adds or removes Delete.
                    record.selected = !record.selected;
                    notifyItemChanged(holder.getAdapterPosition());
                    getActivity().supportInvalidateOptionsMenu();
                    // Returning true consumes the press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
