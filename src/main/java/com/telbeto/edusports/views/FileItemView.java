/*
 * Drives one file row of a list: the file-type icon and name, a size label, and upload or download
 * controls chosen from the stored transfer status. The three-argument constructor serves a file
 * already on the device, shown with show(). The longer constructor serves post rows refreshed by
 * updateButtons, and bind fills a row from a ChatMessage. Transfer work runs in Runnables posted
 * to Handlers created on demand, and those Runnables and the click listeners receive this object
 * and act on its public fields. A constructor must have looked up the views before any other
 * method runs.
 */
package com.telbeto.edusports.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.joanzapata.iconify.widget.IconTextView;

import lib.kast.app.model.ChatMessage;
import app.s3.TransferCallback;

import java.io.File;

public class FileItemView {
    public View itemView;
    public Context context;
    public IconTextView pdfIcon;
    public TextView fileNameView;
    public IconTextView chatIcon;
    public IconTextView downloadButton;
    public IconTextView cancelDownloadButton;
    public IconTextView uploadButton;
    public IconTextView cancelUploadButton;
    public Typeface iconTypeface;
    public ChatMessage chatItem;
    public int kind;
    public int category;
    public String fileName;
    public long chatId;
    public long messageId;
    public String filePath;
    public int fileSize;
    /**
     * owner and holder both refer to this object; bind reads owner.chatItem, which is this same
     * chatItem field.
     */
    public FileItemView owner = this;
    public boolean downloaded = false;
    /**
     * Read from AppCore once, when the object is built, so a later change to AppState.notifier is
     * not seen here.
     */
    public NetworkChecker toaster = AppCore.AppState.notifier;
    public LKDonutProgress progressDonut;
    public ProgressBar loadingBar;
    /**
     * Both handlers are created with the no-argument Handler constructor inside the method that
     * posts to them, so those methods must run on a thread that has a Looper, normally the main
     * thread.
     */
    Handler taskHandler;
    Handler pollHandler;
    public FileItemView holder = this;
    /**
     * Built during field initialization, before either constructor body runs, so they capture this
     * object before its fields are filled in and see the fields as they stand when they run.
     */
    Runnable downloadRunnable = new DownloadRunnable(this);
    Runnable uploadRunnable = new UploadRunnable(this);
    Runnable checkRunnable = new CheckRunnable(this);
    Runnable cancelRunnable = new CancelRunnable(this);
    public TransferCallback callback;
    /**
     * For a file already on the device: sets only context, view and path, so category stays 0 and
     * updateButtons does nothing for rows built this way.
     */
    public FileItemView(Context cont,View v,String path)
    {
        context = cont;
        itemView = v;
        filePath = path;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        pdfIcon = (IconTextView) v.findViewById(R.id.pp_pdficon);
        chatIcon = (IconTextView) v.findViewById(R.id.pp_pdfchaticon);
        fileNameView = (TextView) v.findViewById(R.id.pp_fileName);
        downloadButton = (IconTextView) v.findViewById(R.id.pp_download);
        cancelDownloadButton = (IconTextView) v.findViewById(R.id.pp_canceldownload);
        uploadButton = (IconTextView) v.findViewById(R.id.pp_upload);
        cancelUploadButton = (IconTextView) v.findViewById(R.id.pp_cancelupload);
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        downloadButton.setTypeface(iconTypeface);
        pdfIcon.setTypeface(iconTypeface);
        uploadButton.setTypeface(iconTypeface);
        cancelUploadButton.setTypeface(iconTypeface);
        chatIcon.setTypeface(iconTypeface);
        cancelDownloadButton.setTypeface(iconTypeface);
        progressDonut = (LKDonutProgress) v.findViewById(R.id.pp_donut_progress);
        loadingBar = (ProgressBar) v.findViewById(R.id.pp_initialpbar);
    }
    /**
     * Needs chatItem, which only bind sets. The path is <files
     * dir>/LK/Chat/<pThreadId>/<mediaPath>, the same one openFile builds.
     */
    final void openLocalFile()
    {
        String filepath = context.getFilesDir()+"/LK/Chat/" + chatItem.pThreadId +"/"+ chatItem.mediaPath;
        AppCore.AppState.openLocalFile(context,filepath);
    }
    public void showUploading()
    {
        uploadButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressDonut.setVisibility(View.GONE);
        cancelUploadButton.setVisibility(View.GONE);
        progressDonut.setMax(100);
        taskHandler = new Handler();
        taskHandler.post(uploadRunnable);
    }

    public void showDownloading()
    {
        cancelDownloadButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressDonut.setVisibility(View.VISIBLE);
        progressDonut.setMax(100);
        taskHandler = new Handler();
        taskHandler.post(downloadRunnable);
    }
    public void startChecking()
    {
        pollHandler = new Handler();
        pollHandler.post(checkRunnable);
    }
    /**
     * Integer division truncates. 1536 bytes gives ksize 1, so "1 Kb"; 3,500,000 gives ksize 3417,
     * so "3 Mb". Any size up to 1024, including 0 and negatives, shows "1 Kb".
     */
    public String formatFileSize()
    {
        String fsize = "0";
        if(fileSize > 1024)
        {
            int ksize = (int)(fileSize/1024);
            if(ksize >= 1024)
            {
                fsize = ((int)(ksize/1024)) + " Mb";
            }
            else
            {
                fsize = ksize + " Kb";
            }
        }
        else
        {
            fsize = "1 Kb";
        }
        return fsize;
    }
   /**
    * Acts only when category is 2. Whether the file counts as downloaded comes from a file at
    * <files dir>/LK/<chatId>/<messageId>.pdf, not from filePath, which only gates the check; with
    * an empty filePath, downloaded keeps its earlier value.
    */
   public void updateButtons()
    {
        if(category == 2)
        {
            if(!filePath.isEmpty())
            {
                ChatMessageSender sender = new ChatMessageSender(context);
                String filepath = context.getFilesDir()+"/LK/" + chatId + "/"+messageId+".pdf";
                File checkFile = new File(filepath);
                if (checkFile.exists()) {
                    downloaded = true;
                    pdfIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                } else {
                    downloaded = false;
                }
            }
            // The click listener is set every time, but the icon only takes clicks once the file
            // is downloaded.
            pdfIcon.setOnClickListener(new PdfIconClickListener(this));
            if(downloaded)
            {
                pdfIcon.setClickable(true);
            }
            else
            {
                pdfIcon.setClickable(false);
            }
            downloadButton.setOnClickListener(new DownloadButtonClickListener(this));
            cancelDownloadButton.setOnClickListener(new CancelDownloadButtonClickListener(this));
            // A stored status of 1 resumes the download only if canStartTransfer allows the
            // message id. Every other case shows the download button with the size label,
            // including status 1 when the transfer is refused.
            if(!downloaded) {
                ChannelDatabase db = new ChannelDatabase(context);
                int stat = db.getPostDownloadStatus(messageId);
                if (stat == 1 && AppCore.canStartTransfer(Long.toString(messageId))) {
                    showDownloading();
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setText("{fa-download} " + formatFileSize());
                }
            }
        }
    }
    /**
     * A row for a file on the device (an attachment just picked): its name and type icon, and a
     * tap opens it.
     */
    public void show()
    {
        itemView.setVisibility(View.VISIBLE);
        fileNameView.setText(new File(filePath).getName());
        // The full path is passed, because the icon choice only looks at how the name ends.
        iconByExtension(filePath);
        // Colors the icon and makes a tap open the file.
        markDownloaded();
    }

    /**
     * Replaces any pdfIcon listener set earlier by updateButtons with one that opens the local
     * file.
     */
    public void markDownloaded()
    {
        colorByExtension(filePath);
        downloaded = true;
        pdfIcon.setClickable(true);
        pdfIcon.setOnClickListener(new OpenLocalFileClickListener(this));
    }
    /**
     * Opens the chat attachment with whichever app handles its type, granting read access through
     * a FileProvider URI; needs chatItem from bind.
     */
    public void openFile()
    {
        try {
            String filepath = context.getFilesDir()+"/LK/Chat/" + chatItem.pThreadId + "/"+chatItem.mediaPath;
            File pdfFile = new File(filepath);
            // The authority must match a provider declared in the app manifest; otherwise
            // getUriForFile throws IllegalArgumentException, which the general catch turns into
            // the no-open toast.
            Uri path = FileProvider.getUriForFile(context, "com.telbeto.edusports.fileprovider", new File(filepath));
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            // The type comes from the text after the last dot: "notes.v2.pdf" gives "pdf". With no
            // dot, lastIndexOf is -1 and the whole name is looked up; an unknown extension yields
            // a null type.
            String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(chatItem.mediaPath.substring(chatItem.mediaPath.lastIndexOf(".")+1));
            pdfIntent.setDataAndType(path, extension);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            toaster.showToast(context.getString(R.string.toast_pdfunable), Toast.LENGTH_LONG);
        } catch (Exception e) {
            toaster.showToast(context.getString(R.string.toast_pdfnoopen), Toast.LENGTH_LONG);
        }
    }

    /**
     * Hides the download controls and posts cancelRunnable; bind calls this for a received file
     * whose stored download status is 0 or 1 when the transfer may start.
     */
    public void resetUpload()
    {
        downloadButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressDonut.setVisibility(View.GONE);
        cancelDownloadButton.setVisibility(View.GONE);
        progressDonut.setMax(100);
        taskHandler = new Handler();
        taskHandler.post(cancelRunnable);
    }
    /**
     * For post rows: path must not be null, because updateButtons calls isEmpty on it when
     * category is 2.
     */
    public FileItemView(Context cont,View v,int kin,int categor,String file,long chId,long messageId,String path,int siz)
    {
        context = cont;
        itemView = v;
        kind = kin;
        category = categor;
        fileName = file;
        chatId = chId;
        this.messageId = messageId;
        filePath = path;
        fileSize = siz;
        pdfIcon = (IconTextView) v.findViewById(R.id.pp_pdficon);
        fileNameView  = (TextView) v.findViewById(R.id.pp_fileName);
        chatIcon = (IconTextView) v.findViewById(R.id.pp_pdfchaticon);
        downloadButton = (IconTextView) v.findViewById(R.id.pp_download);
        cancelDownloadButton = (IconTextView) v.findViewById(R.id.pp_canceldownload);
        uploadButton = (IconTextView) v.findViewById(R.id.pp_upload);
        cancelUploadButton = (IconTextView) v.findViewById(R.id.pp_cancelupload);
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        downloadButton.setTypeface(iconTypeface);
        pdfIcon.setTypeface(iconTypeface);
        uploadButton.setTypeface(iconTypeface);
        cancelUploadButton.setTypeface(iconTypeface);
        chatIcon.setTypeface(iconTypeface);
        cancelDownloadButton.setTypeface(iconTypeface);
        progressDonut = (LKDonutProgress) v.findViewById(R.id.pp_donut_progress);
        loadingBar = (ProgressBar) v.findViewById(R.id.pp_initialpbar);
    }

    /**
     * First hides every control, then shows the set that fits the message. Own messages follow
     * mediaUploadStatus and all others follow mediaDownloadStatus; a status outside 0 to 3 leaves
     * everything hidden.
     */
    public void bind(final ChatMessage item)
    {
        chatIcon.setVisibility(View.VISIBLE);
        fileNameView.setVisibility(View.VISIBLE);
        // The name and icon come from item.text, while the icon color comes from item.mediaPath.
        fileNameView.setText(item.text);
        pdfIcon.setVisibility(View.GONE);
        iconByExtension(item.text);
        // Must be set before the state switch, because case 1 reads owner.chatItem.id.
        chatItem = item;
        downloadButton.setVisibility(View.GONE);
        cancelDownloadButton.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        cancelUploadButton.setVisibility(View.GONE);
        progressDonut.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        // fileSize must be set before formatFileSize runs. Both labels are filled, though at most
        // one of the two buttons becomes visible.
        fileSize = item.mediaSize;
        downloadButton.setText("{fa-download} "+formatFileSize());
        uploadButton.setText("{fa-upload} "+formatFileSize());
        final ChatMessageSender sender = new ChatMessageSender(context);
        // Messages with isMyMessage equal to 1 get upload controls; all others get download
        // controls.
        if (item.isMyMessage == 1) {
            colorByExtension(item.mediaPath);
            switch (item.mediaUploadStatus) {
                case 0:
                    // Status 0 shows the upload button and starts checkRunnable polling; status 3
                    // shows the same button without polling.
                    uploadButton.setVisibility(View.VISIBLE);
                    cancelUploadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    startChecking();
                    break;
                case 1:
                    ChannelDatabase db = new ChannelDatabase(context);
                    // Only a stored status of 1 brings back the in-progress view. The upload
                    // restarts only if canStartTransfer allows it for the id. Any other status
                    // leaves the upload controls hidden.
                    int stat = db.getChatUploadStatus(item.id);
                    if (stat == 1 && AppCore.canStartTransfer(String.valueOf(owner.chatItem.id))) {
                        showUploading();
                    } else if (stat == 1) {
                        uploadButton.setVisibility(View.GONE);
                        cancelUploadButton.setVisibility(View.VISIBLE);
                        progressDonut.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    uploadButton.setVisibility(View.GONE);
                    cancelUploadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                case 3:
                    uploadButton.setVisibility(View.VISIBLE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    cancelUploadButton.setVisibility(View.GONE);
                    break;
            }
            // Listeners are attached whatever the status, so they stay set on buttons that are
            // hidden.
            uploadButton.setOnClickListener(new UploadClickListener(this,sender,item));
            cancelUploadButton.setOnClickListener(new CancelUploadClickListener(this));
        } else {
            // Received files keep a gray icon until status 2, when the extension color is applied.
            switch (item.mediaDownloadStatus) {
                case 0:
                    chatIcon.setTextColor(Color.GRAY);
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelDownloadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                case 1:
                    ChannelDatabase db = new ChannelDatabase(context);
                    int stat = db.getChatDownloadStatus(item.id);
                    // Stored statuses 0 and 1 both count here, while the upload branch needs
                    // exactly 1.
                    if (stat <= 1 && AppCore.canStartTransfer(String.valueOf(owner.chatItem.id))) {
                        resetUpload();
                    } else if (stat <= 1) {
                        downloadButton.setVisibility(View.GONE);
                        cancelDownloadButton.setVisibility(View.VISIBLE);
                        progressDonut.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                    chatIcon.setTextColor(Color.GRAY);
                    break;
                case 2:
                    colorByExtension(item.mediaPath);
                    downloadButton.setVisibility(View.GONE);
                    cancelDownloadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
                case 3:
                    chatIcon.setTextColor(Color.GRAY);
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelDownloadButton.setVisibility(View.GONE);
                    progressDonut.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    break;
            }
            downloadButton.setOnClickListener(new DownloadClickListener(this, item));
            cancelDownloadButton.setOnClickListener(new CancelDownloadClickListener(this));
        }
        // Row click and long-click are set in both branches.
        itemView.setOnClickListener(new ItemClickListener(this,item));
        itemView.setOnLongClickListener(new ItemLongClickListener(this));
    }
    /**
     * Matching is case-sensitive and each test runs on its own. A name like "A.PDF" or "x.txt"
     * matches nothing and leaves the icon text as it was.
     */
    private void iconByExtension(String name)
    {
        if(name.endsWith(".pdf"))
        {
            chatIcon.setText("{fa-file-pdf-o}");
            pdfIcon.setText("{fa-file-pdf-o}");
        }
        if(name.endsWith(".docx") || name.endsWith(".doc"))
        {
            chatIcon.setText("{fa-file-word-o}");
            pdfIcon.setText("{fa-file-word-o}");
        }
        if(name.endsWith(".xlsx") || name.endsWith(".xls"))
        {
            chatIcon.setText("{fa-file-excel-o}");
            pdfIcon.setText("{fa-file-excel-o}");
        }
        if(name.endsWith(".ppt") || name.endsWith(".pptx"))
        {
            chatIcon.setText("{fa-file-powerpoint-o}");
            pdfIcon.setText("{fa-file-powerpoint-o}");
        }
    }
    /**
     * Uses the same tests as iconByExtension. PDF gets a fixed ARGB color, the other types get
     * colors from resources, and a name with no match leaves the colors unchanged.
     */
    private void colorByExtension(String name)
    {
        if(name.endsWith(".pdf"))
        {
            chatIcon.setTextColor(Color.parseColor("#FFCC5E56"));
            pdfIcon.setTextColor(Color.parseColor("#FFCC5E56"));
        }
        if(name.endsWith(".docx") || name.endsWith(".doc"))
        {
            chatIcon.setTextColor(context.getResources().getColor(R.color.word_file_type));
            pdfIcon.setTextColor(context.getResources().getColor(R.color.word_file_type));
        }
        if(name.endsWith(".xlsx") || name.endsWith(".xls"))
        {
            chatIcon.setTextColor(context.getResources().getColor(R.color.excel_file_type));
            pdfIcon.setTextColor(context.getResources().getColor(R.color.excel_file_type));
        }
        if(name.endsWith(".ppt") || name.endsWith(".pptx"))
        {
            chatIcon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
            pdfIcon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
        }
    }
}
