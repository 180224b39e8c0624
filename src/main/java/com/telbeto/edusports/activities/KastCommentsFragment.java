/*
 * Shows a kast's comments in a bottom sheet, loads them from the server one page at a time, and
 * lets the user add a comment or attach media. initViews wires the views and calls loadComments.
 * loadComments sends a CommentsGetKastComments request through MediaUploadTask with this fragment
 * as the callback. onSuccess appends each page to the adapter and advances pageNo, while a failure
 * blocks further loads. Media buttons start pickers, the camera or cropping. onActivityResult
 * sends each result to an editor activity under request code 5, and the result for code 5 reloads
 * the newest comment. The fields loading, pageNo, totalRecords and reloadLatest are shared by
 * these paths and by the listener classes that receive this fragment.
 */
package com.telbeto.edusports.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ContentUriResolver;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.ChatPreviewPopup;
import com.telbeto.edusports.views.VideoPlayerHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.soundcloud.android.crop.Crop;

import com.client.app.models.KastComment;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import com.client.app.adapters.CommentAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiCallback so MediaUploadTask reports the comment request back through onSuccess,
 * onFailure and onProgress.
 */
public class KastCommentsFragment extends BottomSheetDialogFragment implements ApiCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    View rootView;
    ListView commentList;
    Button mediaButton, sendButton;
    EditText commentText;
    Typeface iconTypeface;
    CommentAdapter commentAdapter;
    ArrayList<KastComment> comments;
    ProgressDialog progressDialog;
    // Kast Params
    String kastTitle = "";
    /**
     * Both ids come from the constructor or the arguments; only kastId is put into requests and
     * editor intents.
     */
    long kastServerId = 0, kastId = 0;
    // Page Params
    public boolean loading = false;
    int pageSize = 10;
    /**
     * pageNo is the next page to request and is advanced only by onSuccess.
     */
    public int pageNo = 0;
    /**
     * totalRecords is taken from the first page's response and bounds paging, and it becomes -1
     * after a failure; commentCount is refreshed from every response and drives the count label.
     */
    int totalRecords = 0, commentCount = 0;
    /**
     * When set, the next load asks for page 0 with size 1, so only the newest comment is fetched,
     * the paging limit is ignored and pageNo stays unchanged.
     */
    public boolean reloadLatest = false;
    /**
     * When set, onSuccess turns off transcript scrolling and selects the row whose index equals
     * the size of the new page.
     */
    boolean scrollToBottom = false;
    // Pop Up Panel
    public ChatPreviewPopup locationPanel;
    /**
     * Raw JSON of every comment received so far, appended page by page in onSuccess.
     */
    JSONArray commentsArray;
    /**
     * Absolute path of the latest camera target file, kept across recreation through the saved
     * instance state.
     */
    String imagePath;
    public Context context;

    /**
     * Stores the values directly and also as arguments, so that after recreation through the
     * no-argument constructor onCreate can read them back.
     */
    public KastCommentsFragment(Context context, String kastTitle, long kastServerId, long kastId){
        this.context = context;
        this.kastTitle = kastTitle;
        this.kastServerId = kastServerId;
        this.kastId = kastId;
        Bundle args = new Bundle();
        args.putString("kastTitle", kastTitle);
        args.putLong("kastServerId", kastServerId);
        args.putLong("kastId", kastId);
        setArguments(args);
    }

    /** The FragmentManager re-creates the sheet with this one, from the arguments. */
    public KastCommentsFragment() {
    }

    /**
     * Creates an empty, uniquely named .jpeg in the app's external pictures folder and records its
     * path for handleCameraResult.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // createTempFile adds its own random part between this prefix and the suffix, so two
        // captures in the same millisecond still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path for the camera result
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * The progress dialog cannot be cancelled; onSuccess and onFailure dismiss it.
     */
    private void initViews() {
        // Reuses an existing dialog instead of creating a second one when the view is built again.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new KastCommentsKeyListener(this));
        progressDialog.show();
        this.iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.commentList = (ListView) rootView.findViewById(R.id.comment_msglist);
        this.commentList.setEmptyView(rootView.findViewById(R.id.kc_empty));
        this.mediaButton = (Button) rootView.findViewById(R.id.comment_media);
        this.sendButton = (Button) rootView.findViewById(R.id.comment_send);
        this.commentText = (EditText) rootView.findViewById(R.id.comment_text);
        this.mediaButton.setTypeface(iconTypeface);
        this.sendButton.setTypeface(iconTypeface);
        // The adapter starts empty; rows arrive through update() in onSuccess.
        this.commentAdapter = new CommentAdapter(null, context);
        this.commentList.setAdapter(this.commentAdapter);
        commentList.setOnScrollListener(new KastCommentsScrollListener(this));
        setupHeader();
        // When offline, the error banner appears and the dialog is dismissed here, because no
        // callback will come to dismiss it. The media and send buttons are left unwired.
        if (!AppCore.AppState.utils.isNetworkAvailable()) {
            rootView.findViewById(R.id.networkError).setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        } else {
            commentAdapter.notifyDataSetChanged();
            loadComments();
            setupMediaButtonListener();
            setupMediaButtons();
            setupSendButton();
        }
    }

    /**
     * Starts the camera only when some app handles the capture intent and the target file could be
     * created. On IOException the path stays null and nothing starts. The photo is written to the
     * file URI, so handleCameraResult reads imagePath instead of the returned intent.
     */
    final void openCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(context.getPackageManager()) != null) {
            File imagePath = null;
            try {
                imagePath = this.createImageFile();
            } catch (IOException ex) {
            }
            if (imagePath != null) {
                // The authority must match a FileProvider declared by the app, or getUriForFile
                // throws.
                Uri imageUri = FileProvider.getUriForFile(context, "com.telbeto.edusports.fileprovider", imagePath);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(camera, 1015);
            }
        }
    }

    /**
     * Each picker has its own request code, which onActivityResult uses to choose the editor: 1011
     * for documents, 1012 images, 1013 audio, 1014 video and 1015 camera.
     */
    final void openDocPicker() {
        Intent opendoc = new Intent(context, DocBrowserActivity.class);
        startActivityForResult(opendoc, 1011);
    }

    final void openImagePicker() {
        final Intent openimage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openimage, 1012);
    }

    final void openVideoPicker() {
        final Intent openvideo = new Intent();
        openvideo.setType("video/*");
        openvideo.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(openvideo, 1014);
    }

    private void setupHeader() {
        TextView title = (TextView) rootView.findViewById(R.id.kc_title);
        title.setText(kastTitle);
        // The back icon closes the whole sheet.
        rootView.findViewById(R.id.back_icon).setOnClickListener(view -> dismiss());
    }

    /**
     * The popup is created on first use. It is then hidden when its visible flag is already true
     * and shown otherwise.
     */
    final void toggleLocation() {
        // Hides the button that shows the location and its label before the panel toggles.
        rootView.findViewById(R.id.newc_locbtnbg).setVisibility(View.GONE);
        rootView.findViewById(R.id.newc_showlocbtntxt).setVisibility(View.GONE);
        if (locationPanel == null)
            locationPanel = new ChatPreviewPopup(context, rootView.findViewById(R.id.kastcomment_pview));
        if (locationPanel.visible)
            locationPanel.hide();
        else
            locationPanel.show();
    }

    public void setupSendButton(){
        this.sendButton.setOnClickListener(new CommentSubmitListener(this));
    }

    public void setupMediaButtons() {
        ((Button) rootView.findViewById(R.id.newc_showdocbtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newc_showimagebtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newc_showaudiobtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newc_showvideobtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newc_showcamerabtn)).setTypeface(iconTypeface);
        // Each attachment button gets a separate listener instance that holds this fragment.
        rootView.findViewById(R.id.newc_showdocbtn).setOnClickListener(new KastCommentsDocClickListener(this));
        rootView.findViewById(R.id.newc_showimagebtn).setOnClickListener(new ActionClickListener(this));
        rootView.findViewById(R.id.newc_showvideobtn).setOnClickListener(new CommentsSaveClickListener(this));
        rootView.findViewById(R.id.newc_showaudiobtn).setOnClickListener(new CommentsCancelClickListener(this));
        rootView.findViewById(R.id.newc_showcamerabtn).setOnClickListener(new KfClickListener(this));
    }

    /**
     * Runs two independent chains: the crop codes first, then the media codes. Every editor is
     * started with code 5, and any result for 5, whatever its result code, triggers a reload of
     * the newest comment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            // Code 9162 with RESULT_OK sends the returned URI to cropping. Code 6709 goes to
            // handleCropResult, which checks the result code itself.
            final Uri croppedmedia = data.getData();
            this.cropImage(croppedmedia);
        } else if (requestCode == 6709) {
            handleCropResult(resultCode, data);
        }
        if (requestCode == 1015) {
            if (resultCode == Activity.RESULT_OK) {
                handleCameraResult(data);
            }
        }
        if (requestCode == 1012) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Uri originalUri = data.getData();
                // The path comes from the MediaStore DATA column. If the resolver gives no path,
                // the URI's own path is used.
                String selectedimagepath = new ContentUriResolver(this.context).dataPath(originalUri);
                if (selectedimagepath.isEmpty())
                    selectedimagepath = originalUri.getPath();
                final Intent imageeditor = new Intent(this.context, ChatImageEditorActivity.class);
                imageeditor.putExtra("selectedmedia", selectedimagepath);
                imageeditor.putExtra("kastcomment", true);
                imageeditor.putExtra("kastid", kastId);
                this.startActivityForResult(imageeditor, 5);
            }
        } else if (requestCode == 1014) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri originalUri = data.getData();
                // Video paths come from VideoPathResolver rather than from the DATA column lookup
                // used for images and audio.
                String filePath = getPathFromUri(originalUri);
                final Intent videoeditor = new Intent(this.context, ChatVideoEditorActivity.class);
                videoeditor.putExtra("selectedmedia", filePath);
                videoeditor.putExtra("kastid", kastId);
                videoeditor.putExtra("kastcomment", true);
                this.startActivityForResult(videoeditor, 5);
            }
        } else if (requestCode == 1013) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Uri originalUri = data.getData();
                String selectedaudiopath = new ContentUriResolver(this.context).dataPath(originalUri);
                if (selectedaudiopath.isEmpty())
                    selectedaudiopath = originalUri.getPath();
                final Intent audioeditor = new Intent(this.context, ChatAudioEditorActivity.class);
                audioeditor.putExtra("selectedmedia", selectedaudiopath);
                audioeditor.putExtra("kastid", kastId);
                audioeditor.putExtra("kastcomment", true);
                this.startActivityForResult(audioeditor, 5);
            }
        } else if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Documents pass the URI string itself to the editor, not a resolved file path.
                final String selectedmedia = data.getData().toString();
                final Intent pdfeditor = new Intent(this.context, ChatPDFEditorActivity.class);
                pdfeditor.putExtra("selectedmedia", selectedmedia);
                pdfeditor.putExtra("kastid", kastId);
                pdfeditor.putExtra("kastcomment", true);
                this.startActivityForResult(pdfeditor, 5);
            }
        } else if (requestCode == 5) {
            // loading is forced false so that the reload still runs after an earlier failure left
            // it set.
            loading = false;
            reloadLatest = true;
            loadComments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context here means the no-argument constructor was used, so the kast fields are
        // read back from the arguments stored by the other constructor.
        if (context == null) {
            context = getActivity();
            kastTitle = getArguments().getString("kastTitle");
            kastServerId = getArguments().getLong("kastServerId");
            kastId = getArguments().getLong("kastId");
        }
        // A path this instance already holds takes precedence over the saved one.
        if (savedInstanceState != null && imagePath == null)
            imagePath = savedInstanceState.getString("imagePath");
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_kast_comments, container, false);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // When the dialog is shown, the sheet opens fully expanded, skips the collapsed state
            // and can be swiped away.
            dialog.setOnShowListener(di -> {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) di;
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setHideable(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        }
        // initViews runs here because it needs rootView, and it starts the first load.
        initViews();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        // Releases the shared audio and video players, where they exist, before the sheet goes
        // away.
        if(AudioPlayer2.instance != null) AudioPlayer2.player.release();
        if(VideoPlayerHolder.instance != null) VideoPlayerHolder.player.release();
        super.onDismiss(di);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) this.dismiss();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request counts as granted only when exactly one result came back and it is granted,
        // so an empty array counts as a denial.
        boolean permitted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 103:
                if (permitted) toggleLocation();
                else
                    AppCore.AppState.utils.showToast("Media access permission denied.", Toast.LENGTH_SHORT);
                break;
            case 105:
                if (permitted) openCamera();
                else
                    AppCore.AppState.utils.showToast("Camera access permission denied.", Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    private void cropImage(final Uri data) {
        // Creates LK and LK/imageprocesser under the internal files folder if they are missing.
        // The crop output there is named after the current milliseconds, and handleCropResult
        // later splits on this folder path.
        final File appfolder = new File(context.getFilesDir() + "/LK");
        if(!appfolder.exists()) appfolder.mkdir();
        final File imageproc = new File(context.getFilesDir() + "/LK/imageprocesser");
        if(!imageproc.exists()) imageproc.mkdir();
        final Uri destination = Uri.fromFile(new File(context.getFilesDir() + "/LK/imageprocesser", Long.toString(System.currentTimeMillis())));
        final ChatMessageSender messageSender = new ChatMessageSender(context);
        // The source URI is prepared by ChatMessageSender before it is handed to the cropper.
        final Uri editedmedia = messageSender.prepareMedia(data, false);
        try {
            Crop.of(editedmedia, destination).start(getActivity());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void stopLocation() {
        if (locationPanel != null && locationPanel.visible)
            locationPanel.hide();
    }

    public void setupMediaButtonListener(){
        mediaButton.setOnClickListener(new KfPlayClickListener(this));
    }

    /**
     * Success and failure both arrive in onSuccess or onFailure, which clear or keep
     * the loading flag.
     */
    public void loadComments() {
        // Prevents overlapping requests: only one page request is sent until its callback clears
        // the flag.
        if (loading) return;
        try{
            // Fetches while the total is unknown (0) or the next page starts within it. With 25
            // records and size 10, pages 0, 1 and 2 are requested (offsets 0, 10, 20 < 25) but
            // not page 3 (30). Once the limit is passed the scroll listener is removed.
            // reloadLatest bypasses the limit.
            if ((totalRecords == 0 || pageNo * pageSize < totalRecords) || reloadLatest) {
                final JSONObject kastCommentParams = new JSONObject();
                // A reload fetches just the single newest comment instead of the next page.
                if(reloadLatest){
                    kastCommentParams.put("pageno", 0);
                    kastCommentParams.put("pagesize", 1);
                } else {
                    kastCommentParams.put("pageno", pageNo);
                    kastCommentParams.put("pagesize", pageSize);
                }
                kastCommentParams.put("kastid", kastId);
                kastCommentParams.put("parentid", 0);
                final JSONObject httpparams = new JSONObject();
                httpparams.put("_mob_command", "CommentsGetKastComments");
                httpparams.put("MobParam", kastCommentParams);
                // When offline, only the banner is shown and loading stays false, so a later call
                // can retry.
                if (!AppCore.AppState.utils.isNetworkAvailable())
                    rootView.findViewById(R.id.networkError).setVisibility(View.VISIBLE);
                else {
                    rootView.findViewById(R.id.networkError).setVisibility(View.GONE);
                    // The response arrives in onSuccess or onFailure, which decide whether loading
                    // is cleared.
                    new MediaUploadTask(context, false, httpparams.toString(), null, this).execute();
                    loading = true;
                }
            } else commentList.setOnScrollListener(null);
        } catch(JSONException e){
        }
    }

    public void pickAudio() {
        final Intent openaudio = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(openaudio, 1013);
    }

    /**
     * Returns true when no check applies (code 103 below API 16, or any unknown code). Otherwise
     * it returns PermissionChecker.check for the matching permission, using the same codes that
     * onRequestPermissionsResult handles for 103 and 105.
     */
    final boolean checkPermission(final int requestCode) {
        switch (requestCode) {
            case 103:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    final PermissionChecker permissionChecker = new PermissionChecker(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 103);
                    return permissionChecker.check();
                }
                break;
            case 104:
                final PermissionChecker permissionChecker = new PermissionChecker(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, 104);
                return permissionChecker.check();
            case 105:
                final PermissionChecker permissionCheckerCamera = new PermissionChecker(getActivity(), Manifest.permission.CAMERA, 105);
                return permissionCheckerCamera.check();
        }
        return true;
    }

    @Override
    public void onSuccess(final String id, final JSONObject json, final String errormessage) {
        // Only status_value 1 counts as success; a missing field reads as 0 and takes the failure
        // branch.
        if (json.optInt("status_value") == 1) {
            // The total is set only from the first page, so later pages do not move the paging
            // limit.
            if(pageNo == 0) totalRecords = json.optInt("totalRecords", 0);
            commentCount = json.optInt("totalRecords", 0);
            // A count of 1 gives "1 comment" and 3 gives "3 comments"; a count of zero hides the
            // count background.
            if(commentCount > 0){
                TextView cmtTxt = (TextView) rootView.findViewById(R.id.commentsCount);
                if(commentCount == 1) cmtTxt.setText(String.valueOf(commentCount) + " comment");
                else cmtTxt.setText(String.valueOf(commentCount) + " comments");
            } else rootView.findViewById(R.id.countBackground).setVisibility(View.GONE);
            // A reload fetches page 0 again, so the page counter is left in place.
            if(!reloadLatest) pageNo++;
            comments = KastComment.parseList(json.optJSONArray("data"));
            JSONArray jsonValues = json.optJSONArray("data");
            // The first response is kept as it is. Later responses are copied after the existing
            // entries into a new array, and a response without data resets the store to null.
            if(commentsArray == null) commentsArray = jsonValues;
            else {
                if(jsonValues != null){
                    JSONArray taskCommentArray = new JSONArray();
                    for(int i = 0; i < commentsArray.length(); i++){
                        try {
                            taskCommentArray.put(commentsArray.get(i));
                        } catch ( JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    for(int i = 0; i < jsonValues.length(); i++){
                        try {
                            taskCommentArray.put(jsonValues.get(i));
                        } catch ( JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    commentsArray = taskCommentArray;
                } else commentsArray = null;
            }
            // Number of rows in this response. With a page of 10 rows and scrollToBottom set, row
            // 10 is selected.
            int previousPosition = jsonValues == null ? 0 : jsonValues.length();
            commentAdapter.update(comments, reloadLatest, scrollToBottom);
            if(scrollToBottom) {
                commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                commentList.setSelection(previousPosition);
            }
            loading = false;
            if(reloadLatest){
                // After a reload, transcript mode goes back to always scrolling if a
                // scrollToBottom update had disabled it.
                if(commentList.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED) commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                reloadLatest = false;
            }
            if(scrollToBottom) scrollToBottom = false;
        } else {
            commentAdapter.notifyDataSetChanged();
            // A non-success response stops paging and sets loading, so loadComments returns early
            // until a code 5 result clears the flag.
            totalRecords = -1;
            loading = true;
        }
        // The progress dialog from initViews is dismissed on both outcomes.
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onFailure(String id, int code, String url, String errormessage) {
        // Same end state as a non-success response: paging stops and loading stays set until a
        // code 5 result clears it.
        totalRecords = -1;
        loading = true;
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onProgress(String id, long resultCount, long parentId) {
        // Hides the empty-list view as soon as progress is reported.
        rootView.findViewById(R.id.kc_empty).setVisibility(View.GONE);
    }

    /**
     * Takes the file name after the LK/imageprocesser folder in the crop output URI and rebuilds
     * its absolute path under the files folder. For example, an output ending in
     * /LK/imageprocesser/12345 becomes the files folder plus /LK/imageprocesser/12345.
     */
    private void handleCropResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String filesrc = Crop.getOutput(data).toString();
            String[] sparts = filesrc.split("/LK/imageprocesser/");
            String sourcefile = Crop.getOutput(data).toString().split("/LK/imageprocesser/")[sparts.length - 1];
            final String imagepath = this.context.getFilesDir() + "/LK/imageprocesser/" + sourcefile;
            final Intent imageeditor = new Intent(this.context, ChatImageEditorActivity.class);
            imageeditor.putExtra("selectedmedia", imagepath);
            this.startActivityForResult(imageeditor, 5);
        }
    }

    private void handleCameraResult(Intent data) {
        // The returned intent is not read; the photo is at imagePath, where the camera was told to
        // write it.
        final Intent imageeditor = new Intent(context, ChatImageEditorActivity.class);
        imageeditor.putExtra("selectedmedia", imagePath);
        imageeditor.putExtra("kastcomment", true);
        imageeditor.putExtra("kastid", kastId);
        startActivityForResult(imageeditor, 5);
        Log.v("CAMERA", imagePath);
    }

    public String getPathFromUri(Uri data) {
        return VideoPathResolver.getPath(context, data);
    }

}
