/*
 * Builds and drives one tree row from an ItemRowData: createNodeView stores the data, fills the
 * name and description, then either sets a folder's expanded state, icon and chevron, or sets a
 * file's type icon, status glyph and tap handler. A tap goes through openOrDownload, which opens
 * the local copy or starts a FileDownloader. The downloading flag is shared between the tap and
 * the download callback, and it blocks a second tap from starting another transfer. Whether a file
 * counts as downloaded depends only on whether the path from localFile exists.
 */
package com.telbeto.edusports.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.image.loader.ImageLoader;
import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;

import app.common.lib.model.TreeNode;
import app.s3.TransferCallback;
import app.s3.TransferItem;
import app.s3.transfer.FileDownloader;
import app.s3.transfer.S3FileTransfer;

/**
 * Draws one row of the cabinet tree: a folder with its icon, or a file with its type icon,
 * description and download state. A tap on a file opens it once downloaded, downloads it
 * otherwise; restricted files refuse. The context is the application's.
 */
class ItemRowRenderer extends TreeNode.BaseNodeViewHolder {

    /** What one row shows; the cabinet's search filters over these. */
    static class ItemRowData {
        int iconRes;
        String itemName;
        long serverId, channelTid, childCount;
        int itemType;
        String iconUrl;
        Long fileId, restricted;
        Integer fileType;
        String itemPath;
        boolean searchActive;
        Boolean hasFolderIcon;
        String iconUrlLocal;
        Integer fileStatus;
        String description;
        int defaultState;

        ItemRowData(int iconRes, String itemName, long serverId, long channelTid, long childCount, int itemType,
                    String iconUrl, Long fileId, Long restricted, Integer fileType, String itemPath,
                    boolean searchActive, Boolean hasFolderIcon, String iconUrlLocal, Integer fileStatus,
                    String description, int defaultState) {
            this.iconRes = iconRes;
            this.itemName = itemName;
            this.serverId = serverId;
            this.channelTid = channelTid;
            this.childCount = childCount;
            this.itemType = itemType;
            this.iconUrl = iconUrl;
            this.fileId = fileId;
            this.restricted = restricted;
            this.fileType = fileType;
            this.itemPath = itemPath;
            this.searchActive = searchActive;
            this.hasFolderIcon = hasFolderIcon;
            this.iconUrlLocal = iconUrlLocal;
            this.fileStatus = fileStatus;
            this.description = description;
            this.defaultState = defaultState;
        }
    }

    final boolean isFolder;
    final int layoutRes, indentPx;
    /**
     * Assigned in createNodeView; toggle and every file method read it, so they need
     * createNodeView to have run first.
     */
    ItemRowData data;
    IconTextView iconView, statusView;
    /**
     * Set on the UI thread when a download starts, and cleared by a main-thread post when it
     * finishes, whether it succeeded or failed.
     */
    boolean downloading;

    ItemRowRenderer(Context context, boolean isFolder, int layoutRes, int indentPx) {
        super(context);
        this.isFolder = isFolder;
        // A layoutRes of 0 falls back to R.layout.child.
        this.layoutRes = layoutRes == 0 ? R.layout.child : layoutRes;
        this.indentPx = indentPx;
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        data = (ItemRowData) value;
        View row = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // Indentation is added to the layout's own left padding rather than replacing it.
        row.setPadding(row.getPaddingLeft() + indentPx, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        iconView = (IconTextView) row.findViewById(R.id.cab_icon);
        statusView = (IconTextView) row.findViewById(R.id.cab_status);
        ((TextView) row.findViewById(R.id.cab_name)).setText(data.itemName);
        TextView descView = (TextView) row.findViewById(R.id.cab_desc);
        // While searching, a non-empty path replaces the description so a result shows where it
        // lives; an empty path falls back to the description.
        String desc = data.searchActive && data.itemPath != null && !data.itemPath.isEmpty() ? data.itemPath : data.description;
        descView.setText(desc);
        // An empty or null text collapses the view, so it takes no space in the row.
        descView.setVisibility(desc == null || desc.isEmpty() ? View.GONE : View.VISIBLE);
        // Only itemType 0 is drawn as a folder; any other value is drawn as a file and gets the
        // tap handler.
        if (data.itemType == 0) {
            // A folder opens by default when its state, or the state found in its contents, is 1.
            node.setExpanded(data.defaultState == 1);
            showFolderIcon((ImageView) row.findViewById(R.id.cab_folder_img));
            // The chevron appears only for rows built with isFolder and a positive childCount; an
            // empty folder's status stays blank.
            statusView.setText(isFolder && data.childCount > 0 ? (node.isExpanded() ? "{fa-chevron-down}" : "{fa-chevron-right}") : "");
        } else {
            iconView.setText(fileIcon());
            showFileState();
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrDownload();
                }
            });
        }
        return row;
    }

    @Override
    public void toggle(boolean expanded) {
        // Uses the same condition as createNodeView, so rows that never showed a chevron never
        // gain one.
        if (isFolder && data.childCount > 0) statusView.setText(expanded ? "{fa-chevron-down}" : "{fa-chevron-right}");
    }

    /** The folder's own icon when it has one (stored copy first), else the folder glyph. */
    void showFolderIcon(ImageView image) {
        iconView.setText(context.getString(data.iconRes));
        // A null hasFolderIcon counts as false, so the glyph set above stays.
        if (data.hasFolderIcon == null || !data.hasFolderIcon) return;
        if (data.iconUrlLocal != null && new File(data.iconUrlLocal).exists()) {
            // The stored copy is preferred, which avoids a network load whenever the file exists.
            image.setImageBitmap(BitmapFactory.decodeFile(data.iconUrlLocal));
        } else if (data.iconUrl != null && !data.iconUrl.isEmpty()) {
            // The stored URL is presigned before loading, because the loader is given the
            // presigned result.
            ImageLoader.with(context).load(new S3FileTransfer(context).presignUrl(data.iconUrl)).into(image);
        } else return;
        image.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
    }

    /** 1 image, 2 video, 3 audio; documents by the extension of their URL. */
    String fileIcon() {
        // The numeric type wins over the URL: fileType 1 with a ".pdf" URL still gets the image
        // icon.
        int type = data.fileType == null ? 0 : data.fileType;
        // Lowercased so that ".PDF" and ".Docx" match the extension checks.
        String url = data.iconUrl == null ? "" : data.iconUrl.toLowerCase();
        if (type == 1) return "{fa-file-image-o}";
        if (type == 2) return "{fa-file-video-o}";
        if (type == 3) return "{fa-file-audio-o}";
        if (url.endsWith(".pdf")) return "{fa-file-pdf-o}";
        if (url.endsWith(".doc") || url.endsWith(".docx")) return "{fa-file-word-o}";
        if (url.endsWith(".xls") || url.endsWith(".xlsx")) return "{fa-file-excel-o}";
        if (url.endsWith(".ppt") || url.endsWith(".pptx")) return "{fa-file-powerpoint-o}";
        return "{fa-file-o}";
    }

    /** files/LK/Cabinet/&lt;channelTid&gt;/&lt;fileId&gt;_&lt;last part of the URL&gt; */
    File localFile() {
        // The query and fragment are cut before the file name is taken. For example,
        // "a/b/doc.pdf?x=1" becomes "doc.pdf", and with channelTid 3 and fileId 7 the path is
        // files/LK/Cabinet/3/7_doc.pdf. A null URL gives the name "7_".
        String url = data.iconUrl == null ? "" : data.iconUrl.replaceFirst("[?#].*$", "");
        return new File(context.getFilesDir(), "LK/Cabinet/" + data.channelTid + "/" + data.fileId + "_" + url.substring(url.lastIndexOf('/') + 1));
    }

    void showFileState() {
        // Restriction takes precedence, so a locked file shows the lock even while downloading or
        // when already stored.
        if (data.restricted != null && data.restricted == 1) statusView.setText("{fa-lock}");
        else if (downloading) statusView.setText("{fa-spinner}");
        else statusView.setText(localFile().exists() ? "" : "{fa-download}");
    }

    void openOrDownload() {
        // A restricted file is refused before anything else. With no local copy and no network,
        // the tap does nothing and shows no message.
        if (data.restricted != null && data.restricted == 1) {
            AppCore.instance.utils.showToast("Access Restricted", Toast.LENGTH_SHORT);
        } else if (!downloading && localFile().exists()) {
            AppCore.AppState.openLocalFile(context, localFile().getPath());
        } else if (!downloading && AppCore.instance.utils.isNetworkAvailable()) {
            download();
        }
    }

    /** Downloads on its own thread; a failure is sent as the local broadcast "DOWNLOAD_FAILED". */
    void download() {
        // The flag is set before the transfer starts, so the spinner shows at once and repeated
        // taps fall through openOrDownload.
        downloading = true;
        showFileState();
        TransferItem item = new TransferItem();
        item.id = data.fileId;
        item.url = new S3FileTransfer(context).presignUrl(data.iconUrl);
        item.filePath = localFile().getPath();
        new FileDownloader(item, new TransferCallback() {
            @Override
            public void onStarted(TransferItem item) {
            }

            @Override
            public void onProgress(TransferItem item, int total, int done) {
            }

            @Override
            public void onFinished(final TransferItem item, final boolean success) {
                if (!success) {
                    // On failure, whatever lies at the target path is removed, so
                    // localFile().exists() will not report the file as downloaded.
                    localFile().delete();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DOWNLOAD_FAILED").putExtra("itemId", item.id));
                }
                // The callback runs on the downloader's thread, so the flag and the status view
                // are updated via the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        showFileState();
                    }
                });
            }
        }).start();
    }
}
