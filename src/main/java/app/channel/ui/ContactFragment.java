/*
 * Shows one stored kast item and, when the item carries a form, lets the user fill and send that
 * form with optional media and location. onCreate prepares the database helper and icon font.
 * onCreateView reads the "kastID" and "requestFrom" arguments and calls bindKast, which copies the
 * kast row into fields and wires the action views; when a form id is present, bindKast calls
 * loadForm. loadForm either shows the stored form HTML or hands the missing parts to ExpiryTimer
 * and reloads through setAwaitingExpiry. Pickers, camera, scanner, editors and payment are started
 * with numeric request codes that onActivityResult routes back into mediaFilePath/mediaType or
 * into the FormView. Broadcast receivers are active only between onResume and onPause, and the
 * progress dialog is a static field that every instance shares.
 */
package app.channel.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.channel.callbacks.FormCallback;
import app.channel.callbacks.FragmentHost;
import app.channel.callbacks.KastListener;
import app.channel.download.ChannelActionSender;
import app.channel.download.SubscribeRequest;
import app.channel.model.ChannelItem;
import app.channel.model.ChannelRecord;
import app.channel.model.ChannelState;
import app.channel.model.MediaData;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.AudioEditorActivity;
import com.telbeto.edusports.activities.AudioRecordActivity;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.ChannelViewActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.ComposeMessageActivity;
import com.telbeto.edusports.activities.DirectoryActivity;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.DocBrowserActivity;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.ImageEditorActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.activities.PDFEditorActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.PaymentGatewayActivity;
import com.telbeto.edusports.activities.ScannerActivity;
import com.telbeto.edusports.activities.VideoEditorActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.ChatEventHub;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ContentUriResolver;
import com.telbeto.edusports.utils.ExpiryTimer;
import com.telbeto.edusports.utils.LocationProvider;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.videocompression.VideoCompressor;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.ApprovalView;
import com.telbeto.edusports.views.AudioPlayer;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.FileItemView;
import com.telbeto.edusports.views.FormView;
import com.telbeto.edusports.views.ImagePlayerView;
import com.telbeto.edusports.views.LinkedContentView;
import com.telbeto.edusports.views.OverlayPopup;
import com.telbeto.edusports.views.ThumbMediaPlayer;
import com.telbeto.edusports.views.VideoPlayerHolder;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.widget.IconButton;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a KastActivity that also implements FragmentHost: onAttach, the menu
 * handlers and the form helpers cast getActivity() or activity to both types without checking.
 */
public class ContactFragment extends Fragment
        implements KastListener, ThumbMediaPlayer.Listener, FormCallback, View.OnClickListener {
    /**
     * Set in onAttach(Activity) and used as the Context for the editor intents and as the
     * FragmentHost for edit-option calls; it is null until the fragment is attached.
     */
    public Activity activity;

    /**
     * Most of these ints are copied from the kast row in bindKast. mediaKind and mediaAction
     * choose the action in handleAttachChoice and are replayed from onPermissionResult after
     * request 103 is granted. saveAsDraft is 1 after the menu draft action and 0 after sendForm.
     * Only saveAsDraft is set explicitly, but Java gives every int field the value 0.
     */
    int  paymentType, urlType, urlPath, mediaSize, approvalStatus, isKastShareable, isPreviewMedia, mediaDownloading,
            subscriberAuthType, channelType, mediaAction, mediaKind, linkType, saveAsDraft = 0;
    /**
     * kastId comes from the "kastID" argument. kastServerId, channelServerId and formId together
     * are the key for the saved form in ChannelDatabase. A formId of 0 means the kast has no form,
     * and bindKast then never sets up formPlayer. A non-zero classificationId switches
     * onCreateView's menu to the classified layout.
     */
    long kastId, formId, channelServerId = 0, kastServerId = 0, channelId, mediaDuration, classificationId,
             classificationStatusId, linkId;

    /**
     * fieldXmlTemplate holds either the saved form template or, on the first visit, the kast
     * description. latitude and longitude are filled by submitWithLocation. cameraImagePath is
     * written by createImageFile. pendingTag goes back to the form with an editor upload result.
     * formHtml and viewHtml hold the editable form and the read-only form that loadForm loads.
     */
    String  pendingTag="",fieldXmlTemplate, url, mediaPath, originChannel = "",
            kastedBy = "", linkedChannelId = "", linkName = "", sourceUrl = "", formHtml = "",
            viewHtml = "", formFieldsXml = "", paymentDesc = "",scanValue="",
            paymentAmount = "0", paymentCurrency = "", scanType = "",latitude="",longitude="", cameraImagePath, channelName, channelHandle,
            locationKey = "",locationValue = "",channelCategory, channelLogo;

    /**
     * Overwritten in onCreateView from the "requestFrom" argument; the value "AutoSubmitForm"
     * makes loadForm replay the stored payment record into the form.
     */
    private String requestFrom = "";

    /**
     * Stays null unless bindKast finds a non-zero formId, so every path that calls formPlayer
     * relies on the kast having a form.
     */
    FormView formPlayer = null;
    /**
     * Created lazily in loadForm on the activity's main looper and then reused.
     */
    Handler handler = null;
    /**
     * True only while the editable formHtml is shown; loadForm applies the copy restriction only
     * when this is false, that is, when the read-only view is shown.
     */
    boolean formLoaded = false;
    boolean canDelete = false;
    int authorType = 0;
    /**
     * Reassigned to the "SurveyFragment" preferences each time a preference helper runs.
     */
    SharedPreferences prefs;
    /**
     * waitingForLocation is set when sendWithLocation has no fix. After a permission is granted,
     * scanPending chooses the scanner over the camera and locationPending chooses sendWithLocation
     * over submitWithLocation.
     */
    boolean waitingForLocation=false,scanPending=false,locationPending=false;

    /**
     * Built in bindKast only when the kast has an author type, a source URL or a "kasted by"
     * value.
     */
    LinkedContentView linkedView;
    /** An overlay open over the page; scrolling the page closes it. */
    OverlayPopup popupWindow;
    /** The form whose missing parts are being fetched; ContactExpiryListener answers only to it. */
    long expiryId;

    /**
     * The attached media file. uploadSurvey sends it unless the path is empty or starts with
     * "http".
     */
    public String mediaFilePath = "";
    /**
     * 0 means nothing is attached. The pick handlers set 1 for an image, 2 for a video, 3 for
     * audio and 5 for a document; removeMedia sets it back to 0, and uploadSurvey sends it as
     * "mediatype".
     */
    public int mediaType = 0;
    Bundle savedState;
    public View rootView;
    /**
     * Static, so one dialog is shared by every instance. uploadSurvey replaces it, dismissProgress
     * closes it, and onDetach clears it once the activity is destroyed.
     */
    static ProgressDialog progressDialog;
    /**
     * Refreshed from getSurveyState on every loadForm call and null before the first one; its
     * submitted and closed flags decide which buttons and which form HTML are shown.
     */
    ChannelState channelState;
    NetworkChecker deviceHelper;
    /**
     * Created in onCreate; bindKast uses it from onCreateView, so onCreate must run first.
     */
    ChannelDatabase dataHelper;
    ThumbMediaPlayer thumbPlayer;
    ImagePlayerView imagePlayer;
    Context context;
    /**
     * Remembers the last visibility hint, so that onAttach can still register this fragment as
     * current when the hint arrived before attachment.
     */
    boolean userVisibleHint;
    /**
     * Loaded from an icon font asset in onCreate and applied to the glyph buttons and action
     * labels.
     */
    public Typeface iconTypeface;

    /**
     * Target file of the most recent video compression; removeMedia clears it so that the next
     * compressVideo writes a new file.
     */
    String videoCachePath = "";
    Boolean compressFlag = false;
    /**
     * Set by showMaxSizeToast; when it equals videoCachePath, compressVideo repeats the size toast
     * instead of compressing again.
     */
    String lastVideoPath = "";
    int counter = 0;
    /** The percentage of the survey upload sent so far. */
    int uploadProgress = 0;

    /**
     * Each listener gets this fragment so that it can call back into it; the receivers are
     * registered and unregistered as a group in registerReceivers and unregisterReceivers.
     */
    ChatEventHub.ChatEventListener locationCallback = new SurveyFormCallback(this);
    BroadcastReceiver startedReceiver = new ItemUpdateReceiver(this);
    BroadcastReceiver successReceiver = new DownloadCompleteReceiver(this);
    BroadcastReceiver failedReceiver = new MediaStatusReceiver(this);
    BroadcastReceiver progressReceiver = new ProgressReceiver(this);
    BroadcastReceiver locationReceiver = new LocationReceiver2(this);
    BroadcastReceiver kastEventReceiver = new ChatEventReceiver(this);

    /**
     * Returns null when location permission is missing, when NetworkChecker reports the last fix
     * as outdated, or when the app has no location provider; only otherwise is the provider asked
     * for its last coordinates.
     */
    private LatLng getLastLocation() {
        if (AppCore.AppState.hasLocationPermission(context) && !new NetworkChecker(context).isLocationOutdated()) {
            LocationProvider provider = AppCore.AppState.locationProvider;
            if (provider != null) {
                return provider.getLastLatLng();
            }
        }
        return null;
    }

    /**
     * Fills a single location field of the form. With a fix, sendWithLocationJson writes the field
     * and closes the dialog. Without one, the dialog stays open and the work is left to the
     * location update that requestLocation triggers.
     */
    final void sendWithLocation() {
        LatLng locationA=null;
        locationA=getLastLocation();
        // show() can throw when the activity window is no longer valid; the failure is ignored so
        // that the location step still runs.
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        if (locationA != null) {
            sendWithLocationJson(locationKey,locationValue,String.valueOf(locationA.latitude),String.valueOf(locationA.longitude));
        } else {
            // Marks that this fragment is waiting for the next location broadcast to complete the
            // field.
            waitingForLocation=true;
            AppCore.AppState.requestLocation();
        }
    }
    /**
     * Submits the whole form with location. The coordinates are stored in latitude and longitude,
     * which uploadSurvey later sends as "lat" and "lon". Without a fix, the app-wide
     * locationPending flag is set and the submit is left to the location update.
     */
    final void submitWithLocation() {
        LatLng locationA=null;
        locationA=getLastLocation();
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        // Unlike sendWithLocation, this submits the whole form, so the coordinates are kept in
        // fields for uploadSurvey instead of being written into one field.
        if (locationA != null) {
            latitude = String.valueOf(locationA.latitude);
            longitude = String.valueOf(locationA.longitude);
            try {
                // The second argument tells the form whether a saved copy already exists for this
                // kast, channel and form; any exception from the submit is ignored.
                formPlayer.submitForm(true,new ChannelDatabase(AppCore.AppState).hasSavedForm(kastServerId, channelServerId, formId));
            }
            catch (Exception e) { }
        } else {
            AppCore appCore = AppCore.AppState;
            appCore.locationPending=true;
            appCore.requestLocation();
        }
    }

    /**
     * Chooses the label of the main button. When paymentType is 1 and nothing has been saved yet,
     * it reads Pay and the draft button is hidden; otherwise it reads Send. Any exception is
     * ignored, for example when the fragment has no activity and getActivity() is null.
     */
    private void updateSaveButton(){
        try {


            // A saved form means payment is no longer offered, so a returning user sees Send even
            // on a paid form.
            if (paymentType == 1 && !new ChannelDatabase(AppCore.AppState).hasSavedForm(kastServerId, channelServerId, formId)
            ) {
                Button btn = rootView.findViewById(R.id.saveForm);
                btn.setText(getActivity().getResources().getString(R.string.pay));
                rootView.findViewById(R.id.save_as_draft).setVisibility(View.GONE);
            } else {

                Button btn = rootView.findViewById(R.id.saveForm);
                btn.setText(getActivity().getResources().getString(R.string.send));
                // enable_draft_button "1" shows the draft button. The app-code check that follows
                // can also show it.
                boolean enableDraft = getActivity().getResources().getString(R.string.enable_draft_button).equals("1") ? true : false;

                if (enableDraft) {
                    rootView.findViewById(R.id.save_as_draft).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.save_as_draft).setVisibility(View.GONE);
                }

                if (context.getString(R.string.config_appcode).equals("ADME") ){
                    rootView.findViewById(R.id.save_as_draft).setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Stops the shared audio and video players, shrinks a large attached image, and then submits
     * the form as a final send with formAction 1 and the draft flags cleared.
     */
    final void sendForm() {

        // The players are static and shared, so one started by any screen is stopped before the
        // form is sent.
        if(AudioPlayer2.mediaPlayer!=null)
        {
            AudioPlayer2.current.stop();
        }

        if(VideoPlayerHolder.player!=null)
        {
            VideoPlayerHolder.current.stop();
        }

        if(!mediaFilePath.isEmpty()) {
            File file=new File(mediaFilePath);
            if(file.exists())
            {
                if(mediaType==1)
                {
                    //Image
                    //Check Size and Compress
                    if(file.length()>1024*1024)
                    {
                        // Applies only to images larger than 1024*1024 = 1,048,576 bytes: a
                        // 2,000,000-byte photo is compressed, while a 900,000-byte one is sent as
                        // it is. The compressed copy's path replaces mediaFilePath, so the upload
                        // sends the smaller file.
                        Uri link=Uri.fromFile(file);
                        Uri compressedLink=new ChatMessageSender(this.requireContext()).compress(link,true);
                        mediaFilePath=new File(compressedLink.getPath()).getPath();
                    }
                }
            }
        }

        // Marks this send as a final submit, not a draft.
        saveAsDraft = 0;


        ((KastActivity) getActivity()).formAction = 1;
        formPlayer.isDraft = false;
        // A state that exists and is not yet submitted gives the first-time submit. A null state,
        // as well as a submitted one, goes to submitForm(true, true).
        if (channelState != null && !channelState.submitted) {
            formPlayer.submitForm(false,new ChannelDatabase(AppCore.AppState).hasSavedForm(kastServerId, channelServerId, formId));
        } else {
            formPlayer.submitForm(true,true);
        }
    }

    /////////////////////////////////  start camera capture  //////////////////////////////

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        // The file lives in the app-specific external pictures directory. createTempFile puts a
        // unique part between the prefix and the ".jpeg" suffix, so two captures in the same
        // millisecond still get different files.
        File storageDir;
        storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        cameraImagePath = image.getAbsolutePath();
        // cameraImagePath has already been set, because the camera result returns no path of its
        // own.
        return image;
    }

    /**
     * Starts a full-size capture that goes into a file this app owns. The result arrives as 1017,
     * and the editor flow then reads cameraImagePath. Nothing happens when no camera app can
     * handle the intent or when the file cannot be created.
     */
    final void launchCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                Uri photoURI;
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                photoURI = FileProvider.getUriForFile(getActivity(), "com.telbeto.edusports.fileprovider", photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // 1017 belongs to the editor flow in handleEditorResult, while the media-button
                // camera uses 1015 and shows the image directly.
                startActivityForResult(captureIntent, 1017);
            }
        }
    }

    //////////////// end camera capture

    public String formatFileSize(long size) {
        // Integer division truncates at each step. For example, 2,000,000 bytes gives 1953 Kb and
        // then 1 Mb; 5,000,000 bytes gives 4882 Kb and then 4 Mb. Sizes from 1 to 1024 bytes,
        // including exactly 1024, give "1 Kb", and 0, which File.length() also returns for a
        // missing file, gives "unknown".
        String returnString;
        if (size > 1024) {
            int fileSizeInKB = (int) size / 1024;
            if (fileSizeInKB >= 1024) {
                int fileSizeInMB = fileSizeInKB / 1024;
                returnString = fileSizeInMB + " Mb";
            } else {
                returnString = fileSizeInKB + " Kb";
            }
        } else if (size == 0) {
            returnString = "unknown";
        } else {
            returnString = "1 Kb";
        }
        return returnString;
    }

    /**
     * Builds a one-record list that describes this kast's media for the thumbnail player. It reads
     * fields that bindKast has just set and the title text already put into the view, so it must
     * run after both.
     */
    protected void setupThumbPlayer() {
        thumbPlayer = rootView.findViewById(R.id.ThumbMedia);
        ArrayList<ChannelRecord> thumbRecords = new ArrayList<>();
        ChannelRecord thumbRecord = new ChannelRecord();
        thumbRecord.kastId = (int) kastId;
        thumbRecord.type = urlType;
        thumbRecord.url = url;
        thumbRecord.urlPath = urlPath;
        thumbRecord.mediaSize = mediaSize;
        thumbRecord.downloadStatus = mediaDownloading;
        // Media is stored per channel, for example <filesDir>/LK/12/clip.mp4 for channel 12; the
        // preview image is named after the kast id, for example 7pv.png for kast 7.
        thumbRecord.mediaPath = getContext().getFilesDir() + "/LK/" + channelId + "/" + mediaPath;
        thumbRecord.previewPath = getContext().getFilesDir() + "/LK/" + channelId + "/" + kastId + "pv.png";
        thumbRecord.duration = mediaDuration;
        thumbRecord.title = ((TextView) rootView.findViewById(R.id.f_mk_MsgTitle)).getText().toString();
        thumbRecord.channelName = channelName;
        thumbRecord.channelServerId = channelServerId;
        thumbRecord.kastServerId = kastServerId;
        thumbRecord.formId = formId;
        thumbRecord.recordType = ChannelRecord.MediaType.KAST_MEDIA;
        // Only the value 1 counts as shareable; every other value is treated as not shareable.
        if (isKastShareable == 1) {
            thumbRecord.shareable = true;
        } else {
            thumbRecord.shareable = false;
        }
        thumbRecords.add(thumbRecord);
        thumbPlayer.setMediaItems(thumbRecords, this, false);
    }

    /**
     * Registers ScrollChangeListener on the scroll view with id scview; it is called on every
     * scroll change of the page.
     */
    public void setupScrollListener() {
        rootView.findViewById(R.id.scview).getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));
    }

    private void showAttachDialog() {
        // The dialog listener receives the same labels, so it can tell the choices apart by their
        // text or position.
        final CharSequence attachmentList[] = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder attachDialog = new AlertDialog.Builder(this.getActivity(), R.style.MyAlertDialogStyle);
        attachDialog.setTitle("Add Photo!");
        attachDialog.setItems(attachmentList, new MediaSourceDialogListener(this, attachmentList));
        attachDialog.show();
    }

    /**
     * Registers this fragment as KastActivity's form callback. When a visible hint arrived before
     * attachment, it also makes this the host's current fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(userVisibleHint) {
            ((FragmentHost) this.activity).setCurrentFragment(this);
        }
        ((KastActivity) this.activity).setFormCallback((FormCallback) this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the dialogs and the upload task, which use this context directly instead of
        // getActivity().
        this.context = context;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Maps each media button to its picker. Documents use 1011, gallery images 1012, videos 1014
     * and camera photos 1015; all of these are handled in onActivityResult's 1011–1015 group,
     * which shows the matching player. The remove button clears the attachment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newk_showpdfbtn:
                Intent docBrowserIntent=new Intent(this.requireContext(), DocBrowserActivity.class);
                startActivityForResult(docBrowserIntent,1011);
                break;
            case R.id.newk_showimagebtn:
                Intent intent=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,1012);
                break;
            case R.id.newk_showaudiobtn:
                attachAudio();
                break;
            case R.id.newk_showvideobtn:
                Intent videoPickerIntent=new Intent();
                videoPickerIntent.setType("video/*");
                videoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                videoPickerIntent=Intent.createChooser(videoPickerIntent,"Select Video");
                startActivityForResult(videoPickerIntent,1014);
                break;
            case R.id.newk_showcamerabtn:
                // When camera permission is not yet granted, nothing starts here. A later grant
                // comes back through onPermissionResult, which uses launchCamera and therefore
                // request code 1017, not 1015.
                if(checkPermission(105)) {
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (captureIntent.resolveActivity(this.requireContext().getPackageManager()) != null) {

                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        }
                        if (photoFile != null) {
                            Uri photoURI;
                            photoURI = FileProvider.getUriForFile(this.requireContext(), "com.telbeto.edusports.fileprovider", photoFile);
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(captureIntent, 1015);
                        }
                    }
                }
                break;
            case R.id.newk_mediaremove:
                removeMedia();
                break;
        }
    }

    /**
     * The buttons show glyphs from iconTypeface, so onCreate must have loaded it before this runs.
     */
    private void setupMediaButtons(){
        ((Button) rootView.findViewById(R.id.newk_showpdfbtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newk_showimagebtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newk_showaudiobtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newk_showvideobtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newk_showcamerabtn)).setTypeface(iconTypeface);
        ((Button) rootView.findViewById(R.id.newk_mediaremove)).setTypeface(iconTypeface);
        rootView.findViewById(R.id.newk_showpdfbtn).setOnClickListener(this);
        rootView.findViewById(R.id.newk_showimagebtn).setOnClickListener(this);
        rootView.findViewById(R.id.newk_showaudiobtn).setOnClickListener(this);
        rootView.findViewById(R.id.newk_showvideobtn).setOnClickListener(this);
        rootView.findViewById(R.id.newk_showcamerabtn).setOnClickListener(this);
        rootView.findViewById(R.id.newk_mediaremove).setOnClickListener(this);

    }
    /**
     * Hides the player that matches mediaType and shows the media buttons again. Video also clears
     * the cached compression path and stops the shared video player; audio stops the shared audio
     * player. For type 0 or any other value, only the size line is hidden before the reset.
     */
    private void removeMedia(){
        switch(mediaType){
            case 1:
                rootView.findViewById(R.id.image_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                break;
            case 2:
                rootView.findViewById(R.id.video_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                if(!videoCachePath.isEmpty()){
                    videoCachePath="";
                }
                if(VideoPlayerHolder.player!=null)
                {
                    VideoPlayerHolder.current.stop();
                }
                break;
            case 3:
                rootView.findViewById(R.id.audio_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                if(AudioPlayer2.mediaPlayer!=null)
                {
                    AudioPlayer2.current.stop();
                }
                break;
            case 5:
                rootView.findViewById(R.id.pdf_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                break;
        }
        rootView.findViewById(R.id.mediainfo).setVisibility(View.GONE);
        mediaFilePath="";
        mediaType=0;

    }
    /**
     * getArguments() must contain "kastID". bindKast needs rootView to be inflated and dataHelper
     * to have been set in onCreate, so it runs right after inflation and before the button and
     * scroll wiring.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        kastId = getArguments().getLong("kastID");
        requestFrom = getArguments().getString("requestFrom");

        savedState = savedInstanceState;

        rootView = inflater.inflate(R.layout.new_fragment_msg, container, false);
        bindKast(kastId, rootView);
        setupMediaButtons();
        setupScrollListener();

        ViewUtils.applyStyle(rootView.findViewById(R.id.save_as_draft), 3);
        ViewUtils.applyStyle(rootView.findViewById(R.id.cancelForm), 3);


        // KeyboardVisibilityListener runs on every global layout pass of the page.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are registered only while the fragment is resumed, so broadcasts sent while it
        // is paused are not delivered to it.
        unregisterReceivers();
    }


    @Override
    public void onResume() {
        super.onResume();

        registerReceivers();

    }

    /**
     * Saves seek position, playing flag and file path for whichever shared audio player is playing
     * this kast, under "mpBundle". When both players match, the second check overwrites the first.
     * Example: progress 42 while playing gives {seekto:42, isplaying:1, filepathname:path}.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep the playback state of the media player showing this kast
        if (AudioPlayer2.mediaPlayer != null && kastId == AudioPlayer2.current.kastId) {
            Bundle playerState = new Bundle();
            playerState.putInt("seekto", AudioPlayer2.current.seekBar.getProgress());
            if (AudioPlayer2.mediaPlayer.isPlaying()) {
                playerState.putInt("isplaying", 1);
            } else {
                playerState.putInt("isplaying", 0);
            }
            playerState.putString("filepathname", AudioPlayer2.current.filePath);
            outState.putBundle("mpBundle", playerState);
        }
        if (AudioPlayer.mediaPlayer != null && kastId == AudioPlayer.current.track.kastId) {
            Bundle playerState = new Bundle();
            playerState.putInt("seekto", AudioPlayer.current.seekBar.getProgress());
            if (AudioPlayer.mediaPlayer.isPlaying()) {
                playerState.putInt("isplaying", 1);
            } else {
                playerState.putInt("isplaying", 0);
            }
            playerState.putString("filepathname", AudioPlayer.current.track.filePath);
            outState.putBundle("mpBundle", playerState);
        }
        super.onSaveInstanceState(outState);
    }

    private void showPdf(String mediaPath){
        FileItemView fileItem=new FileItemView(this.requireContext(), rootView.findViewById(R.id.pdf_player),mediaPath);
        fileItem.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onCreateView, because bindKast reads the kast through it.
        dataHelper = new ChannelDatabase(getActivity());
        deviceHelper = AppCore.AppState.deviceHelper;

        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Without this call, onCreateOptionsMenu would never run for this fragment.
        setHasOptionsMenu(true);

        // A Handler built with no arguments uses the current thread's looper, which in onCreate is
        // the main thread.
        Handler h = new Handler();
        // Runs ProgressDialogRunnable once, about 1000 ms after creation, on the thread that created
        // this Handler.
        h.postDelayed(new ProgressDialogRunnable(this), 1000);

    }

    /**
     * Reads fields that bindKast set, so the menu reflects the kast loaded in onCreateView.
     * Classified kasts hide the activity's own share and delete buttons. Both branches show attach
     * and hide share and delete according to the kast flags.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //adding items to the kast fragment action bar
        if (classificationId != 0) {

            getActivity().findViewById(R.id.a_kast_share_button).setVisibility(View.GONE);
            getActivity().findViewById(R.id.a_kast_delete_button).setVisibility(View.GONE);
            inflater.inflate(R.menu.kast_fragment_menu, menu);
            menu.findItem(R.id.menu_item_attach_media).setVisible(true);

            if (isKastShareable == 0) {
                menu.findItem(R.id.menu_item_share).setVisible(false);
            }
            if (!canDelete) {
                menu.findItem(R.id.menu_item_delete).setVisible(false);
            }

        } else {
            inflater.inflate(R.menu.kast_fragment_menu, menu);
            menu.findItem(R.id.menu_item_attach_media).setVisible(true);
            menu.findItem(R.id.menu_item_edit).setVisible(false);
            if (isKastShareable == 0) {
                menu.findItem(R.id.menu_item_share).setVisible(false);
            }
            if (!canDelete) {
                menu.findItem(R.id.menu_item_delete).setVisible(false);
            }
            if (kastedBy.isEmpty()) {
                menu.findItem(R.id.menu_item_info).setVisible(false);
            }

            // The resource value "1" makes save-as-draft visible; a survey that is already
            // submitted hides it again on the lines that follow.
            boolean enableSaveAsDraft = getActivity().getResources().getString(R.string.survey_draft_enable).equals("1") ? true : false;
            if (enableSaveAsDraft) {
                menu.findItem(R.id.menu_item_saveasdraft).setVisible(true);
            }
            if (channelState != null && channelState.submitted) {
                menu.findItem(R.id.menu_item_saveasdraft).setVisible(false);
            }
            // Duplicate is offered to author types 1 and 2 and to any positive subscriber author
            // type; everyone else has it hidden.
            if ((authorType == 1 || authorType == 2)) {
                menu.findItem(R.id.menu_item_duplicate).setVisible(true);
            } else if (subscriberAuthType > 0) {
                menu.findItem(R.id.menu_item_duplicate).setVisible(true);
            } else {
                menu.findItem(R.id.menu_item_duplicate).setVisible(false);
            }

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only when the whole activity is gone is the shared static dialog dismissed and dropped;
        // a plain detach leaves it for another instance.
        if (activity.isDestroyed()) {
            dismissProgress();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.menu_item_delete:
                if (getActivity() instanceof KastActivity) {
                    ((KastActivity) getActivity()).deleteKast();
                }
                break;
            case R.id.menu_item_edit:
                loadForm(true);
                break;
            case R.id.menu_item_saveasdraft:
                // Draft mode: an unsubmitted survey is saved through the form as a draft, while a
                // submitted or stateless one goes through the same submitForm(true, true) path as
                // sendForm.
                saveAsDraft = 1;
                ((KastActivity) getActivity()).formAction = 1;
                if (channelState != null && !channelState.submitted)
                    formPlayer.saveDraft();
                else {
                    formPlayer.submitForm(true,true);
                }
                break;
            case R.id.menu_item_attach_media:
                // The media panel opens only when storage access is already granted; otherwise the
                // request 103 result decides what happens next.
                if(this.checkPermission(103)) {
                    rootView.findViewById(R.id.newk_mediaparent).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.menu_item_duplicate:
                duplicateKast();
                break;
            case R.id.menu_item_share:
                if (getActivity() instanceof KastActivity) {
                    ((KastActivity) getActivity()).shareKast();
                }
                break;
        }
        // The base call still runs for every item, so the host activity also sees the selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the compose screen prefilled with this kast's channel values under "intentparam" and
     * passes the kast id as "duplicatekastid".
     */
    void duplicateKast() {
        Intent iComposeMessage = new Intent(getActivity(), ComposeMessageActivity.class);

        Bundle paramIntent = new Bundle();
        paramIntent.putString("channelName", channelName);
        paramIntent.putLong("serverChannelID", channelServerId);
        paramIntent.putLong("channelID", channelId);
        paramIntent.putString("channelHandle", channelHandle);
        paramIntent.putString("channelcategory", channelCategory);
        paramIntent.putString("channelIconURL", channelLogo);
        paramIntent.putInt("subscriberAuthType", subscriberAuthType);
        paramIntent.putInt("authorType", authorType);
        paramIntent.putInt("channelType", channelType);
        paramIntent.putInt("kastType", 1);
        iComposeMessage.putExtra("intentparam", paramIntent);
        iComposeMessage.putExtra("duplicatekastid", kastId);

        startActivity(iComposeMessage);
    }


    public void pickAudio(){
        Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // 1020 belongs to the editor flow: the chosen track is sent on to the audio editor.
        startActivityForResult(intent,1020);
    }

    void registerReceivers() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
        bm.registerReceiver(startedReceiver, new IntentFilter("DownloadManager.Action.Started"));
        bm.registerReceiver(successReceiver, new IntentFilter("DownloadManager.Action.Success"));
        bm.registerReceiver(failedReceiver, new IntentFilter("DownloadManager.Action.Failed"));
        bm.registerReceiver(progressReceiver, new IntentFilter("DownloadManager.Action.Progress"));
        bm.registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
        // One receiver takes both the "KAST_SOCIAL_INFO" and the "NewMsg" actions.
        IntentFilter kastEvents = new IntentFilter("KAST_SOCIAL_INFO");
        kastEvents.addAction("NewMsg");
        bm.registerReceiver(kastEventReceiver, kastEvents);
    }

    void unregisterReceivers() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
        bm.unregisterReceiver(startedReceiver);
        bm.unregisterReceiver(successReceiver);
        bm.unregisterReceiver(failedReceiver);
        bm.unregisterReceiver(progressReceiver);
        bm.unregisterReceiver(locationReceiver);
        bm.unregisterReceiver(kastEventReceiver);
    }

    /**
     * Makes this the host's current fragment when it becomes visible. If the activity is not
     * attached yet, the flag is kept for onAttach.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisibleHint=isVisibleToUser;
        if (isVisibleToUser && activity != null)
            ((FragmentHost) activity).setCurrentFragment(this);
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only when exactly one result is present and it is granted: {GRANTED} gives true,
        // while an empty array from a cancelled request gives false and the denial toast.
        boolean permitted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            // Replays the attach choice that asked for storage access, using the stored mediaKind
            // and mediaAction.
            case 103:
                if (permitted) {
                    handleAttachChoice(mediaKind, mediaAction);
                } else {
                    AppCore.AppState.deviceHelper.showToast("Media access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
            case 104:
                if (permitted) {
                    // locationPending chooses filling a single location field over submitting the
                    // whole form.
                    if(locationPending)
                    {
                        sendWithLocation();
                    }
                    else {
                        submitWithLocation();
                    }

                } else {
                    AppCore.AppState.deviceHelper.showToast("Location access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
            case 105:
                if (permitted) {
                    // scanPending chooses the barcode scanner over the camera for the same camera
                    // permission.
                    if(scanPending)
                    {
                        openScanner();
                    }
                    else {
                        launchCamera();
                    }
                } else {
                    AppCore.AppState.deviceHelper.showToast("Camera access permission denied.", Toast.LENGTH_SHORT);
                }
                break;
        }
    }



    /**
     * The payment screen reports back as 301, and onActivityResult forwards the outcome to the
     * form.
     */
    void openPayment(Bundle bundle) {
        Intent intent = new Intent(getActivity(), PaymentGatewayActivity.class);
        intent.putExtra("paymentBundle", bundle);
        startActivityForResult(intent, 301);
    }


    /**
     * Opens another kast in a new KastActivity marked as requested from "Chat".
     */
    public void openKast(long kastId, long channelId) {
        Intent kastFragmentIntent = new Intent(getActivity(), KastActivity.class);
        kastFragmentIntent.putExtra("kastID", kastId);
        kastFragmentIntent.putExtra("channelID", channelId);
        kastFragmentIntent.putExtra("requestFrom", "Chat");
        startActivityForResult(kastFragmentIntent, 24);
    }


    /**
     * Reads the local channel row and opens the screen that matches its ChannelType: 1–2 inbox, 3
     * form gallery, 4–5 chat, 6 cabinet, 7 directory. Nothing opens for any other type or when the
     * row is missing, and the cursor is closed in every case.
     */
    public void openChannel(long channelid, long serverChannelID, String channelName) {
        Cursor channelRecord_ = new ChannelDatabase(AppCore.AppState).getChannel(channelid);
        if (channelRecord_.moveToFirst()) {
            int channelType = channelRecord_.getInt(channelRecord_.getColumnIndex("ChannelType"));
            String owner = channelRecord_.getString(channelRecord_.getColumnIndex("ChannelHandle"));
            String channelServerhandle = channelRecord_.getString(channelRecord_.getColumnIndex("AccountHandle"));
            String channelCategory = channelRecord_.getString(channelRecord_.getColumnIndex("ChannelCategory"));
            String channelLogo = channelRecord_.getString(channelRecord_.getColumnIndex("ChannelLogo"));
            String channelDescription = channelRecord_.getString(channelRecord_.getColumnIndex("ChannelDesc"));
            int subscriberAuthType = channelRecord_.getInt(channelRecord_.getColumnIndex("SubscriberAuthorType"));
            int authorType = channelRecord_.getInt(channelRecord_.getColumnIndex("AuthorType"));


            switch (channelType) {
                case 1:
                case 2:
                    Intent channelintent;

                    // uiMode 8 uses the gallery-style home screen; every other mode uses the
                    // standard home screen.
                    if (AppSettings.uiMode != 8) {
                        channelintent = new Intent(getActivity(), HomeActivity.class);
                    } else {
                        channelintent = new Intent(getActivity(), GalleryHomeActivity.class);
                    }
                    channelintent
                            .putExtra("FragmentToPlace", "KastInbox")
                            .putExtra("channelServerID", serverChannelID)
                            .putExtra("channelID", channelid)
                            .putExtra("channelName", channelName)
                            .putExtra("channelDesc", channelDescription)
                            .putExtra("openInbox", true);

                    startActivity(channelintent);
                    break;
                case 3:
                        Intent channelSubindent;

                        if (AppSettings.uiMode != 8) {
                            channelSubindent = new Intent(getActivity(), HomeActivity.class);
                        } else {
                            channelSubindent = new Intent(getActivity(), GalleryHomeActivity.class);
                        }
                        channelSubindent
                                .putExtra("FragmentToPlace", "FormGalleryFrag")
                                .putExtra("channelServerID", serverChannelID)
                                .putExtra("channelID", channelid)
                                .putExtra("channelName", channelName)
                                .putExtra("channelDesc", channelDescription)
                                .putExtra("openInbox", true);

                        startActivity(channelSubindent);

                    break;
                case 4:
                case 5:
                    Cursor chatThread = new ChannelDatabase(
                            getActivity()).getChatThreads(
                            channelid);
                    Intent fspthreadintent;

                    // No thread starts a new one with pthreadid 0, one thread opens it directly,
                    // and more than one shows the thread list. Channel type 4 gives thread type 4,
                    // and type 5 gives thread type 3.
                    if (chatThread.getCount() == 0) {
                        fspthreadintent = new Intent(getActivity(), KastChatActivity.class);

                        fspthreadintent.putExtra("pthreadid", 0);
                        fspthreadintent.putExtra("kastid", 0);
                        fspthreadintent.putExtra("title", channelName);
                        fspthreadintent.putExtra("channelid", channelid);
                        fspthreadintent.putExtra("titlesub", channelServerhandle);

                        if (channelType == 4) {
                            fspthreadintent.putExtra("threadtype", 4);
                        } else {
                            fspthreadintent.putExtra("threadtype", 3);
                        }
                    } else if (chatThread.getCount() == 1) {
                        chatThread.moveToFirst();
                        fspthreadintent = new Intent(getActivity(), KastChatActivity.class);

                        fspthreadintent.putExtra("pthreadid", chatThread.getLong(chatThread.getColumnIndex("_id")));
                        fspthreadintent.putExtra("kastid", 0);
                        fspthreadintent.putExtra("title", channelName);
                        fspthreadintent.putExtra("channelid", channelid);
                        fspthreadintent.putExtra("titlesub", channelServerhandle);

                        if (channelType == 4) {
                            fspthreadintent.putExtra("threadtype", 4);
                        } else {
                            fspthreadintent.putExtra("threadtype", 3);
                        }
                    } else {
                        fspthreadintent = new Intent(getActivity(), ChatThreadList.class);
                        fspthreadintent.putExtra("kastid", 0);
                        fspthreadintent.putExtra("title", channelName);
                        fspthreadintent.putExtra("channelid", channelid);
                    }
                    startActivityForResult(fspthreadintent, 26);
                    chatThread.close();
                    break;

                case 6:
                        // The resource value "0" selects the expandable cabinet view; any other
                        // value selects the list activity.
                        if(getActivity().getResources().getString(R.string.show_old_cabinet_UI).equals("0"))
                            channelintent = new Intent(getActivity(), CabinetExpandableListView.class);
                        else
                            channelintent = new Intent(getActivity(), CabinetListActivity.class);
                        channelintent.putExtra("title", channelName);
                        channelintent.putExtra("channelid", channelid);
                        channelintent.putExtra("channelHandle", owner);
                        startActivityForResult(channelintent, 26);
                    break;
                case 7:
                    // Only the value "0" keeps the old directory screen; any other value opens the
                    // new one with the same extras.
                    boolean newDirectory = getContext().getResources().getString(R.string.enable_new_dir).equals("0") ? false : true;
                    Intent directoryIntent;
                    if (!newDirectory) {
                        directoryIntent = new Intent(getActivity(), DirectoryActivity.class);
                        directoryIntent.putExtra("title", channelName);
                        directoryIntent.putExtra("channelid", channelid);
                        directoryIntent.putExtra("channelHandle", owner);
                        directoryIntent.putExtra("channelcategory", channelCategory);
                        directoryIntent.putExtra("channelIconURL", channelLogo);
                        directoryIntent.putExtra("subscriberAuthType", subscriberAuthType);
                        directoryIntent.putExtra("authorType", authorType);
                        directoryIntent.putExtra("channelType", channelType);
                        startActivityForResult(directoryIntent, 26);
                    } else {
                        directoryIntent = new Intent(getActivity(), DirectoryNewActivity.class);
                        directoryIntent.putExtra("title", channelName);
                        directoryIntent.putExtra("channelid", channelid);
                        directoryIntent.putExtra("channelHandle", owner);
                        directoryIntent.putExtra("channelcategory", channelCategory);
                        directoryIntent.putExtra("channelIconURL", channelLogo);
                        directoryIntent.putExtra("subscriberAuthType", subscriberAuthType);
                        directoryIntent.putExtra("authorType", authorType);
                        directoryIntent.putExtra("channelType", channelType);
                        startActivityForResult(directoryIntent, 26);
                    }

                    break;
            }
        }
        channelRecord_.close();
    }

    /**
     * linkChannelId is a server id. Action 1 opens a subscribed channel or previews a known one,
     * action 2 opens a linked form, and action 3 opens a linked kast; a toast names the failed
     * check. Any other action does nothing.
     */
    void handleChannelAction(int action, long linkChannelId, long linkItemId) {
        if (action == 1) {
            long localChannelId = new ChannelDatabase(AppCore.AppState).getChannelIdByServerId(linkChannelId);
            if (new ChannelDatabase(getContext()).isSubscribed(linkChannelId)) {
                openChannel(localChannelId, linkChannelId, new ChannelDatabase(AppCore.AppState).getChannelName(linkChannelId));
            } else if (new ChannelDatabase(AppCore.AppState).channelExists(linkChannelId)) {
                Intent intent = new Intent(getContext(), ChannelViewActivity.class);
                intent.putExtra("channelID", localChannelId);
                intent.putExtra("isSubscribed", false);
                startActivity(intent);
            } else {
                AppCore.AppState.deviceHelper.showToast(getString(R.string.toast_chnlnotfound), Toast.LENGTH_SHORT);
            }
        } else if (action == 2) {
            if (new ChannelDatabase(getContext()).isSubscribed(linkChannelId)) {
                // A form opens only when the user is subscribed, the channel allows form
                // submission, the form item exists locally and the user has access to it.
                if (new ChannelDatabase(getContext()).canSubmitForm(linkChannelId)) {
                    ChannelItem formItem = new ChannelDatabase(AppCore.AppState).getFormItem(linkItemId, linkChannelId);
                    if (formItem != null
                            && new ChannelDatabase(AppCore.AppState).hasFormAccess(linkChannelId, formItem.formItemId)) {
                        openLinkedForm(formItem, linkChannelId);
                    } else {
                        AppCore.AppState.deviceHelper.showToast(getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                    }
                } else {
                    AppCore.AppState.deviceHelper.showToast(getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
                }
            } else {
                AppCore.AppState.deviceHelper.showToast(getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
            }
        } else if (action == 3) {
            if (new ChannelDatabase(getContext()).isSubscribed(linkChannelId)) {
                long linkedKastId = new ChannelDatabase(AppCore.AppState).getKastIdByServerId(linkItemId);
                // 0 means the linked kast is not stored on this device.
                if (linkedKastId != 0) {
                    openKast(linkedKastId, 0L);
                } else {
                    AppCore.AppState.deviceHelper.showToast(getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
                }
            } else {
                AppCore.AppState.deviceHelper.showToast(getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Opens the compose screen on the form tab for the linked form item. Local ids and channel
     * details come from formItem.serverChannelId, while the displayed name is looked up from
     * linkChannelId.
     */
    void openLinkedForm(ChannelItem formItem, long linkChannelId) {
        long localChannelId = new ChannelDatabase(AppCore.AppState).getChannelIdByServerId(formItem.serverChannelId);
        String linkedChannelName = new ChannelDatabase(AppCore.AppState).getChannelName(linkChannelId);
        Cursor channelRecord = new ChannelDatabase(AppCore.AppState).getChannel(localChannelId);
        channelRecord.moveToFirst();
        Intent iComposeMessage = new Intent(getActivity(), ComposeMessageActivity.class);
        Bundle paramIntent = new Bundle();
        paramIntent.putString("channelName", linkedChannelName);
        paramIntent.putLong("serverChannelID", formItem.serverChannelId);
        paramIntent.putLong("channelID", localChannelId);
        paramIntent.putString("channelHandle", channelRecord.getString(channelRecord.getColumnIndexOrThrow("ChannelHandle")));
        paramIntent.putString("channelcategory", channelRecord.getString(channelRecord.getColumnIndexOrThrow("ChannelCategory")));
        paramIntent.putString("channelIconURL", channelRecord.getString(channelRecord.getColumnIndexOrThrow("ChannelLogo")));
        paramIntent.putInt("subscriberAuthType", channelRecord.getInt(channelRecord.getColumnIndexOrThrow("SubscriberAuthorType")));
        paramIntent.putInt("authorType", channelRecord.getInt(channelRecord.getColumnIndexOrThrow("AuthorType")));
        paramIntent.putInt("channelType", channelRecord.getInt(channelRecord.getColumnIndexOrThrow("ChannelType")));
        paramIntent.putInt("kastType", 1);
        iComposeMessage.putExtra("intentparam", paramIntent);
        iComposeMessage.putExtra("isFormTab", true);
        iComposeMessage.putExtra("formItemId", formItem.formItemId);
        startActivity(iComposeMessage);
        channelRecord.close();
    }


    /**
     * Static, so callers without an instance can close the shared dialog; it does nothing when
     * there is no dialog or it is already hidden.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showAudio(String mediaPath){
        AudioPlayer2 audioPlayer = new AudioPlayer2(this.requireContext(), rootView.findViewById(R.id.audio_player),mediaPath,0);
        audioPlayer.show();
    }

    /**
     * The image is shown editable, with this fragment as the edit callback, and removable, with
     * cropping turned off.
     */
    private void showImage(String mediaPath){
        imagePlayer = new ImagePlayerView(this.requireActivity(), rootView.findViewById(R.id.image_player), mediaPath);
        imagePlayer.setEditable(true, this);
        imagePlayer.show();
        imagePlayer.setRemovable(true);
        imagePlayer.cropEnabled=false;
    }
    /**
     * The scan result returns as 401 and is passed to the form together with the stored scanValue
     * and scanType.
     */
    final void openScanner() {
        Intent scannerLaunchIntent = new Intent(getActivity(), ScannerActivity.class);
        startActivityForResult(scannerLaunchIntent, 401);
    }
    private void openDocBrowser() {
        Intent scannerLaunchIntent = new Intent(getActivity(), DocBrowserActivity.class);
        startActivityForResult(scannerLaunchIntent, 1019);
    }
    /**
     * 1018 belongs to the editor flow, unlike the media button's direct gallery pick (1012).
     */
    final void pickImage() {
        Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImage, 1018);
    }

    private void pickVideo(){
        Intent intent=new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,1021);
    }

    /**
     * The code doubles as the permission request code that onPermissionResult sees. Storage (103)
     * is checked only on API 16 and above and counts as granted below that; unknown codes also
     * return true.
     */
    public boolean checkPermission(int permission) {
        PermissionChecker mp;
        switch (permission) {
            case 103:
                if (Build.VERSION.SDK_INT >= 16) {
                    mp = new PermissionChecker(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 103);
                    return mp.isGranted();
                }
                break;
            case 105:
                mp = new PermissionChecker(getActivity(), Manifest.permission.CAMERA, 105);
                return mp.isGranted();

            case 104:
                mp = new PermissionChecker(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, 104);
                return mp.isGranted();
        }
        return true;
    }

    /**
     * Stores the current fieldXmlTemplate as this kast's draft. For a survey that is already
     * submitted, the send and draft buttons are hidden first.
     */
    final void saveDraft(){
            if (channelState != null && channelState.submitted) {
                rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
                rootView.findViewById(R.id.save_as_draft).setVisibility(View.GONE);
            }

            dataHelper.saveFormDraft(kastId, fieldXmlTemplate, true);


            AppCore.AppState.deviceHelper.showToast(getString(R.string.toast_save_draft), Toast.LENGTH_LONG);
    }

    public void showMaxSizeToast(String filePath){
        String compressionSizeLimit = getString(R.string.toast_maxsize)+" 16Mb";
        AppCore.AppState.deviceHelper.showToast(compressionSizeLimit, Toast.LENGTH_LONG);
        // Remembering the path stops compressVideo from retrying the same oversized output.
        lastVideoPath = filePath;
    }

    /**
     * Compresses the attached video in the background into a new file under LK named after the
     * current time. When the previous attempt was already rejected as too large, it only repeats
     * the toast.
     */
    public void compressVideo(){
        if(!lastVideoPath.isEmpty() && lastVideoPath.equals(videoCachePath)){
            showMaxSizeToast(videoCachePath);
        }else{
            // compress video in background
            videoCachePath = this.requireContext().getApplicationContext().getFilesDir()+"/LK/"+System.currentTimeMillis()+".mp4";
            // VideoCompressionListener receives the outcome; this method returns before
            // compression finishes.
            VideoCompressor.compress(mediaFilePath, videoCachePath, compressFlag, new VideoCompressionListener(this));
        }
    }

    /**
     * Copies the kast row into the fields that the menu, form and media code read later, and wires
     * the call, chat, map, link, payment and form views. When the row is empty, the fields keep
     * their defaults, so the link label stays hidden and no form is loaded.
     */
    public void bindKast(long kastRowId, View view) {
        Cursor item = dataHelper.getKast(kastRowId);


        TextView title = (TextView) view.findViewById(R.id.f_mk_MsgTitle);

        TextView message = (TextView) view.findViewById(R.id.f_mk_Msgtext);

        TextView timeInfo = (TextView) view.findViewById(R.id.f_mk_CreatedOn);
        TextView linkedInfo = (TextView) view.findViewById(R.id.f_mk_linked);

        TextView bottomactionbackgound = (TextView) view.findViewById(R.id.f_mk_actionbackground);

        TextView actionCall = (TextView) view.findViewById(R.id.f_mk_callnow);
        TextView actionChat = (TextView) view.findViewById(R.id.f_mk_megnow);

        view.findViewById(R.id.f_mk_richtext).setVisibility(View.GONE);
        TextView actionVieLocation = (TextView) view.findViewById(R.id.f_mk_viewlocation);

        Button payButton = (IconButton) view.findViewById(R.id.fki_in_kast_pay);

        // Only the first row is used; the kast id identifies a single item.
        if (item != null && item.moveToFirst()) {
                title.setText(item.getString(item.getColumnIndexOrThrow("Title")));
                message.setText(item.getString(item.getColumnIndexOrThrow("Description")));

                channelId = item.getLong(item.getColumnIndexOrThrow("ChannelID"));
                kastServerId = item.getLong(item.getColumnIndexOrThrow("KastServerID"));
                urlPath = item.getInt(item.getColumnIndexOrThrow("URLPath"));
                urlType = item.getInt(item.getColumnIndexOrThrow("URLType"));
                mediaPath = item.getString(item.getColumnIndexOrThrow("MediaPath"));
                url = item.getString(item.getColumnIndexOrThrow("URL"));
                isPreviewMedia = item.getInt(item.getColumnIndexOrThrow("IsPreviewMedia"));
                mediaSize = item.getInt(item.getColumnIndexOrThrow("MediaSize"));
                mediaDuration = item.getLong(item.getColumnIndexOrThrow("MediaDuration"));
                approvalStatus = item.getInt(item.getColumnIndexOrThrow("ApprovalStatus"));
                channelServerId = item.getLong(item.getColumnIndexOrThrow("KastsChannelServerID"));
                authorType = item.getInt(item.getColumnIndexOrThrow("AuthorType"));
                sourceUrl = item.getString(item.getColumnIndexOrThrow("SourceURL"));
                kastedBy = item.getString(item.getColumnIndexOrThrow("KastedBy"));
                originChannel = item.getString(item.getColumnIndexOrThrow("OrginKastChannel"));
                isKastShareable = item.getInt(item.getColumnIndexOrThrow("IsKastShareable"));
                canDelete = (item.getInt(item.getColumnIndexOrThrow("CanDelete")) == 1);

                timeInfo.setText(getString(R.string.createdon) + "- " + deviceHelper.formatDate(item.getString(item.getColumnIndexOrThrow("CreatedOn"))));

                String locationLat = item.getString(item.getColumnIndexOrThrow("LocationLat"));
                String locationLong = item.getString(item.getColumnIndexOrThrow("LocationLong"));
                String callBackNumber = item.getString(item.getColumnIndexOrThrow("CallBackNumber"));
                String chatMobileNumber = item.getString(item.getColumnIndexOrThrow("chatmobilenumber"));
                int kastChatType = item.getInt(item.getColumnIndex("KastChatType"));

                // An empty callback number leaves the call action hidden.
                if (!callBackNumber.isEmpty()) {
                    //enable Call
                    bottomactionbackgound.setVisibility(View.VISIBLE);
                    actionCall.setVisibility(View.VISIBLE);
                    actionCall.setTypeface(iconTypeface);
                    actionChat.setTypeface(iconTypeface);
                    actionCall.setOnClickListener(new CallClickListener(this,callBackNumber));
                }
                // Any non-zero chat type shows the chat action; both branches for type 4 make the
                // same views visible.
                if (kastChatType != 0) {
                    //Enable Chat
                    actionChat.setTypeface(iconTypeface);
                    actionChat.setOnClickListener(new ChatClickListener(this));

                    if (kastChatType == 4) {
                        if (!chatMobileNumber.isEmpty() && !chatMobileNumber.equals(AppCore.AppState.deviceHelper.mobileNumber)) {

                            bottomactionbackgound.setVisibility(View.VISIBLE);

                            actionChat.setVisibility(View.VISIBLE);
                        } else {
                            bottomactionbackgound.setVisibility(View.VISIBLE);
                            actionChat.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bottomactionbackgound.setVisibility(View.VISIBLE);

                        actionChat.setVisibility(View.VISIBLE);
                    }

                }

                // Only the latitude is checked; the longitude is passed to the map listener as
                // stored.
                if (!locationLat.isEmpty()) {
                    //Enable Location
                    bottomactionbackgound.setVisibility(View.VISIBLE);
                    actionVieLocation.setVisibility(View.VISIBLE);
                    actionVieLocation.setTypeface(iconTypeface);
                    actionVieLocation.setOnClickListener(new MapClickListener(this,locationLat, locationLong));
                }

                // Read after the other media fields and before setupThumbPlayer, which puts it
                // into the thumbnail record.
                mediaDownloading = item.getInt(item.getColumnIndexOrThrow("IsMediaDownloading"));


                setupThumbPlayer();

                if(authorType!=0 || !sourceUrl.isEmpty() || !kastedBy.isEmpty()) {
                    linkedView = new LinkedContentView(getActivity(), view, kastId, authorType, kastedBy, sourceUrl, kastServerId, channelServerId, originChannel);
                    // When linked content is shown, blank lines are added under the message to
                    // leave room for it.
                    if (linkedView.hasContent()) {
                        TextView textViewItem = (TextView) view.findViewById(R.id.f_mk_Msgtextbottomspace);
                        textViewItem.setVisibility(View.VISIBLE);
                        textViewItem.setText("\n\n\n\n\n");

                    }
                }



                if (approvalStatus != 0) {
                    new ApprovalView(getActivity(), view, kastId);
                }

                // A value of 1 shows the server id with a hash, for example "#5521".
                int showKastUid = item.getInt(item.getColumnIndexOrThrow("ShowKastUID"));
                if (showKastUid == 1) {

                    TextView uid = (TextView) view.findViewById(R.id.f_mk_uniqueid);
                    uid.setText("#" + kastServerId);
                    uid.setVisibility(View.VISIBLE);
                }

                //Text of the message and title is not selectable
                message.setTextIsSelectable(false);
                message.setOnLongClickListener(new KastTitleLongClickListener(this));

                title.setTextIsSelectable(false);
                title.setOnLongClickListener(new KastMsgLongClickListener(this));
                title.setOnClickListener(new KastActivityClickListener(this));


                // These columns use getColumnIndex, which returns -1 when a column is missing,
                // instead of getColumnIndexOrThrow.
                classificationId = item.getLong(item.getColumnIndex("KastClassificationID"));
                classificationStatusId = item.getLong(item.getColumnIndex("KastClassificationStatusID"));

                paymentType = item.getInt(item.getColumnIndex("PaymentType"));
                paymentDesc = item.getString(item.getColumnIndex("PaymentDesc"));
                paymentAmount = item.getString(item.getColumnIndex("PaymentAmount"));
                paymentCurrency = item.getString(item.getColumnIndex("PaymentCurrency"));
                formId = item.getLong(item.getColumnIndex("ServerFromId"));
                channelName = item.getString(item.getColumnIndex("ChannelName"));
                channelHandle = item.getString(item.getColumnIndex("ChannelHandle"));
                channelCategory = item.getString(item.getColumnIndex("ChannelCategory"));
                channelLogo = item.getString(item.getColumnIndex("ChannelLogo"));
                subscriberAuthType = item.getInt(item.getColumnIndex("SubscriberAuthorType"));
                channelType = item.getInt(item.getColumnIndex("ChannelType"));


                linkedChannelId = item.getString(item.getColumnIndexOrThrow("LinkedChannelId"));
                linkType = item.getInt(item.getColumnIndexOrThrow("LinkType"));
                linkName = item.getString(item.getColumnIndexOrThrow("LinkName"));
                linkId = item.getLong(item.getColumnIndexOrThrow("LinkID"));

                //////////////////////////////////////
                if (new ChannelDatabase(AppCore.AppState).hasSavedForm(kastServerId,channelServerId,formId))
                {
                    //EXISTING
                    fieldXmlTemplate = new ChannelDatabase(AppCore.AppState).getSavedFormTemplate(kastServerId,channelServerId,formId);
                }
                else
                {
                    //FIRST TIME
                    fieldXmlTemplate = item.getString(item.getColumnIndexOrThrow("Description"));

                }
        }

        ///////////////////////////
        item.close();

        // The separate pay button appears only for payment type 2 when payments are enabled
        // app-wide (value 1); payment type 1 is handled by updateSaveButton turning Send into Pay.
        if (paymentType == 2 && AppSettings.paymentEnabled == 1) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setOnClickListener(new PaymentClickListener(this));
        } else {
            payButton.setVisibility(View.GONE);
        }

        // Link type 1 is a channel, 2 a form and 3 a kast. The label is shown only when the target
        // can be opened from this device.
        if(linkType!=0) {

            switch(linkType)
            {
                case 1:
                    linkedInfo.setText(getString(R.string.linked_channel_icon,linkName));
                    linkedInfo.setVisibility(View.VISIBLE);
                    linkedInfo.setTypeface(iconTypeface);
                    break;
                case 2:
                    // linkedChannelId is a string column parsed as a long server id.
                    ChannelItem chnItem=new ChannelDatabase(AppCore.AppState).getFormItem(linkId, Long.parseLong(linkedChannelId));
                    if(chnItem!=null) {

                        boolean isSubscriber=false;
                        isSubscriber=new ChannelDatabase(this.getContext()).canSubmitForm(Long.parseLong(linkedChannelId));

                        boolean formSubscriber=new ChannelDatabase(AppCore.AppState).hasFormAccess(Long.parseLong(linkedChannelId),chnItem.formItemId);

                        // A user who may submit but has no access to this form leaves the label
                        // visibility unchanged.
                        if (isSubscriber)
                        {
                            // check if the user has permission also
                            if(formSubscriber) {
                                linkedInfo.setText(getString(R.string.linked_form_icon, linkName));
                                linkedInfo.setVisibility(View.VISIBLE);
                                linkedInfo.setTypeface(iconTypeface);
                            }
                        }
                        else
                        {
                            linkedInfo.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        linkedInfo.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    long linkedKastId= new ChannelDatabase(AppCore.AppState).getKastIdByServerId(linkId);
                    if(linkedKastId==0)
                        linkedInfo.setVisibility(View.GONE);
                    else {
                        linkedInfo.setText(getString(R.string.linked_kast_icon, linkName));
                        linkedInfo.setVisibility(View.VISIBLE);
                        linkedInfo.setTypeface(iconTypeface);
                    }
                    break;
            }
            // The click listener is attached for any non-zero link type, even when the label ended
            // up hidden.
            linkedInfo.setOnClickListener(new StartKastListener(this));
        }
        else
            linkedInfo.setVisibility(View.GONE);

        // The classification label needs both ids; one 0 is enough to skip it.
        if (classificationId != 0 && classificationStatusId != 0) {
            String classificationName = dataHelper.getClassificationName(classificationId, classificationStatusId);
            TextView classificationView = (TextView) view.findViewById(R.id.classificationDetail);
            classificationView.setText(classificationName);
            view.findViewById(R.id.classificationDetail).setVisibility(View.VISIBLE);
        }

        if (formId != 0) {
            view.findViewById(R.id.f_mk_Msgtext).setVisibility(View.GONE);

            // The server ids are set on the view before loadForm, which loads HTML into it.
            formPlayer = (FormView) view.findViewById(R.id.formPlayer);
            formPlayer.kastServerId = kastServerId;
            formPlayer.channelServerId = channelServerId;
            formPlayer.setVisibility(View.VISIBLE);
            loadForm(false);
        }
        (view.findViewById(R.id.fki_bottomactionbtn)).setVisibility(View.GONE);
        KastPoll.bind(this, view);


    }


    /**
     * The recording comes back as 1044 with its file path in the "result" extra.
     */
    public void openAudioRecorder(){
        Intent audioRecorderIntent = new Intent(this.requireContext(), AudioRecordActivity.class);
        startActivityForResult(audioRecorderIntent, 1044);
    }
    public void attachAudio(){
        AlertDialog.Builder attachDialog = new AlertDialog.Builder(this.requireContext(), R.style.MyAlertDialogStyle);
        attachDialog.setTitle("Attach audio");
        attachDialog.setItems(new String[]{"Record audio","Choose from library"}, new AudioSourceDialogListener(this));
        attachDialog.create().show();
    }

    /**
     * The picked content Uri is turned into a file path before it is shown and stored as an image
     * attachment.
     */
    public void handleImagePick(Intent data){
        Uri selectedImage = data.getData();
        mediaFilePath = new ContentUriResolver(requireContext()).dataPath(selectedImage);
        mediaType = 1;
        showImage(mediaFilePath);
    }

    public void handleVideoPick(Intent data){
        Uri selectedVideo = data.getData();
        // With no Uri, mediaFilePath keeps its previous value while mediaType still becomes video.
        if(selectedVideo!=null)
            mediaFilePath=resolveVideoPath(selectedVideo);
        mediaType = 2;
        showVideo(mediaFilePath);
    }

    /**
     * The camera wrote straight into cameraImagePath, so the returned intent is not read.
     */
    private void handleCameraImage(Intent intent){
        mediaFilePath = cameraImagePath;
        mediaType = 1;
        showImage(mediaFilePath);
    }
    public String resolveVideoPath(Uri videoUri) {
        return VideoPathResolver.getPath(getContext(), videoUri);
    }

    /**
     * Reads the DATA column for a content Uri, and the cursor is closed in every case.
     */
    private String getRealPath(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = this.requireContext().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // The request code decides which flow the result belongs to; codes not listed here are
        // ignored.
        switch(requestCode)
        {
            // Status 1 shows success, 3 shows nothing and every other value shows failure; the
            // transaction details are forwarded to the form in all cases.
            case 301: {
                int paymentStatus = data.getIntExtra("paymentStatus", 0);

                switch (paymentStatus) {
                    case 1:
                        AppCore.AppState.deviceHelper.showToast("Payment Successful. Please wait...", Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        break;
                    default:
                        AppCore.AppState.deviceHelper.showToast("Payment Unsuccessful", Toast.LENGTH_SHORT);
                        break;
                }

                formPlayer.setPaymentResult(data.getStringExtra("transid"),
                        data.getStringExtra("amount"),
                        data.getStringExtra("currency"),
                        data.getIntExtra("paymentStatus", 0));

                break;
            }
            case 401:
                if(resultCode== Activity.RESULT_OK){
                    String scanReturns=data.getStringExtra("rawvalue");
                    int scanFormat=data.getIntExtra("valueformat",0);
                    // The scanner returns the raw value and its format code; the stored scanValue
                    // and scanType come with it.
                    formPlayer.setScanResult(scanValue,scanType,String.valueOf(scanFormat),scanReturns);
                }else{
                    AppCore.AppState.deviceHelper.showToast("Unable to scan",Toast.LENGTH_SHORT);
                }

                break;

            // With a Uri, the image file is used in place. Without one, the bitmap in the "data"
            // extra is written as a PNG named <millis>.png under LK/imageprocesser, and every
            // other file in that folder is deleted, so only the newest image remains.
            case 4:
                if(data!=null)
                {
                    Uri bb = data.getData();
                    if(bb!=null) {
                        String fileName = getRealPath(bb);
                        imagePlayer.setImage(fileName, false, "");
                        mediaFilePath = fileName;
                        File finishedObject = new File(mediaFilePath);
                        TextView sizeInfoView = (TextView) rootView.findViewById(R.id.newk_mediasizeinfo);
                        sizeInfoView.setText(this.formatFileSize(finishedObject.length()));
                    }
                    else {
                        Bitmap bitmap=(Bitmap) data.getExtras().getParcelable("data");
                        File lkCacheDir = new File(this.requireContext().getApplicationContext().getFilesDir() + "/LK/imageprocesser");
                        if (!lkCacheDir.exists()) {
                            lkCacheDir.mkdir();
                        }
                        String fileName = System.currentTimeMillis() + ".png";
                        String cacheImagePath = this.requireContext().getApplicationContext().getFilesDir() + "/LK/imageprocesser/" + fileName;
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(cacheImagePath);
                            // Quality 100 is used; PNG compression is lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            imagePlayer.setImage(cacheImagePath, true, fileName);
                            mediaFilePath = cacheImagePath;
                            File[] listCachedFiles = lkCacheDir.listFiles();
                            int cachedFilesArraySize = listCachedFiles.length;
                            int i = 0;

                            // keep only the image that was just written
                            while (i < cachedFilesArraySize) {
                                File file = listCachedFiles[i];
                                if (!file.getName().equals(fileName)) {
                                    file.delete();
                                }
                                i++;
                            }
                            File finishedObject = new File(mediaFilePath);
                            TextView sizeInfoView = (TextView) rootView.findViewById(R.id.newk_mediasizeinfo);
                            sizeInfoView.setText(this.formatFileSize(finishedObject.length()));
                        } catch (Exception e) {
                        } finally {
                            // The stream is closed and the bitmap recycled only when the stream
                            // was opened.
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                    bitmap.recycle();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
                break;
            case 1044:
                if(resultCode==Activity.RESULT_OK){
                    String filePath = data.getStringExtra("result");
                    rootView.findViewById(R.id.audio_player).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    mediaFilePath = filePath;
                    mediaType = 3;

                    showAudio(mediaFilePath);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File finishedObject = new File(mediaFilePath);
                    TextView sizeInfoView = (TextView) rootView.findViewById(R.id.newk_mediasizeinfo);
                    String tsize = this.formatFileSize(finishedObject.length());
                    sizeInfoView.setText(tsize);

                }
                break;

            // Each direct pick shows its player, hides the media buttons and sets mediaFilePath,
            // after which the shared code shows the file size. Cancelled results change nothing.
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
                if(resultCode== Activity.RESULT_OK){
                    switch (requestCode) {
                        case 1011:
                            rootView.findViewById(R.id.pdf_player).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                            handlePdfPick(data);
                            break;
                        case 1012:
                            rootView.findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                            handleImagePick(data);
                            break;
                        case 1013:
                            rootView.findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                            handleAudioPick(data);
                            break;
                        case 1014:
                            rootView.findViewById(R.id.video_player).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                            handleVideoPick(data);
                            break;
                        case 1015:
                            rootView.findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                            handleCameraImage(data);
                            break;
                    }
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File finishedObject = new File(mediaFilePath);
                    TextView sizeInfoView = (TextView) rootView.findViewById(R.id.newk_mediasizeinfo);
                    sizeInfoView.setText(this.formatFileSize(finishedObject.length()));
                }
                break;

            // These codes go through the editor flow. Codes 1017 to 1021 open an
            // editor that returns as 1022. Only 1022 hands a finished upload URL to the form.
            case 1017:
            case 1018:
            case 1019:
            case 1020:
            case 1021:
            case 1022:
                // handleEditorResult checks resultCode again and returns early on anything but
                // success.
                if(resultCode==Activity.RESULT_OK) {
                    handleEditorResult(requestCode, resultCode, data);
                }
                break;

            // The crop screen started by cropImage reports back here.
            case 6709:
                handleCropResult(resultCode,data);
                break;

            // A picked image is compressed and sent on to the crop screen.
            case 9162:
                if(resultCode==Activity.RESULT_OK) {
                    cropImage(data.getData());
                }
                break;

        }
    }


    /**
     * Kind 1 is an image: action 0 shows the source dialog, any other action opens the camera.
     * Kinds 2, 3 and 4 open the video, audio and document pickers. Every one of these goes through
     * the editor flow, and any other kind does nothing.
     */
    void handleAttachChoice(int kind, int action) {
        switch (kind) {
            case 1:
                if (action == 0) {
                    showAttachDialog();
                } else {
                    scanPending=false;
                    // scanPending is cleared first, so a late camera grant opens the camera and
                    // not the scanner.
                    if (((KastActivity) getActivity()).checkPermission(105)) {
                       launchCamera();
                    }
                }
                break;
            case 2:
                pickVideo();
                break;
            case 3:
                pickAudio();
                break;
            case 4:
                openDocBrowser();
                break;
        }
    }


    /*
Handle result for the selected image using an editor intent
 */
    private void handleEditorResult(int requestCode, int resultCode, Intent data) {
        // For each picker result, the matching editor is opened with the media path, form id,
        // channel server id, device id and upload type 3, and the result is expected back as 1022.
        // The 1022 result hands the uploaded URL to the form. Exceptions are swallowed, so a bad
        // result just drops the attachment.
        String path;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The camera result is read from cameraImagePath, which createImageFile filled in.
            case 1017:
                try {
                    Intent imageEditorIntent=new Intent(activity,ImageEditorActivity.class);
                    imageEditorIntent.putExtra("selectedmedia", cameraImagePath);
                    imageEditorIntent.putExtra("formId",formId);
                    imageEditorIntent.putExtra("channelId",channelServerId);
                    imageEditorIntent.putExtra("uploadtype",3);
                    imageEditorIntent.putExtra("deviceId",AppCore.AppState.deviceHelper.deviceId);
                    startActivityForResult(imageEditorIntent,1022);
                } catch (Exception e) {
                }
                break;
            case 1018:
                try {
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {
                        // If the resolver gives no path, the raw Uri path is used instead. That
                        // path may not point to a readable file.
                        path = new ContentUriResolver(activity).dataPath(selectedImage);
                        if (path.isEmpty())
                            path = selectedImage.getPath();
                        Intent imageEditorIntent=new Intent(activity,ImageEditorActivity.class);
                        imageEditorIntent.putExtra("selectedmedia", path);
                        imageEditorIntent.putExtra("formId",formId);
                        imageEditorIntent.putExtra("channelId",channelServerId);
                        imageEditorIntent.putExtra("uploadtype",3);
                        imageEditorIntent.putExtra("deviceId",AppCore.AppState.deviceHelper.deviceId);
                        startActivityForResult(imageEditorIntent,1022);
                    }

                } catch (Exception e) {
                }
                break;
            case 1021:
                try {
                    Uri selectedMedia = data.getData();
                    String videoPath = null;

                    if (selectedMedia != null) {


                        // Videos go through VideoPathResolver rather than ContentUriResolver.
                        videoPath=resolveVideoPath(selectedMedia);

                        Intent videoEditorIntent=new Intent(activity,VideoEditorActivity.class);
                        videoEditorIntent.putExtra("selectedmedia", videoPath);
                        videoEditorIntent.putExtra("formId",formId);
                        videoEditorIntent.putExtra("channelId",channelServerId);
                        videoEditorIntent.putExtra("uploadtype",3);
                        videoEditorIntent.putExtra("deviceId",AppCore.AppState.deviceHelper.deviceId);
                        startActivityForResult(videoEditorIntent,1022);
                    }
                } catch (Exception e) {
                }
                break;
            case 1020:
                try {
                    Uri selectedMedia = data.getData();
                    String audioPath = null;

                    if (selectedMedia != null) {
                        audioPath = new ContentUriResolver(activity).dataPath(selectedMedia);
                        if (audioPath.isEmpty())
                            audioPath = selectedMedia.getPath();

                        Intent audioEditorIntent=new Intent(activity,AudioEditorActivity.class);
                        audioEditorIntent.putExtra("selectedmedia", audioPath);
                        audioEditorIntent.putExtra("formId",formId);
                        audioEditorIntent.putExtra("channelId",channelServerId);
                        audioEditorIntent.putExtra("uploadtype",3);
                        audioEditorIntent.putExtra("deviceId",AppCore.AppState.deviceHelper.deviceId);
                        startActivityForResult(audioEditorIntent,1022);

                    }

                } catch (Exception e) {
                }

                break;
            // Documents use the raw Uri path with no resolver, and this case is not wrapped in a
            // try.
            case 1019:
                Intent docEditorIntent = new Intent(activity, PDFEditorActivity.class);
                docEditorIntent.putExtra("selectedmedia", data.getData().getPath());
                docEditorIntent.putExtra("formId", formId);
                docEditorIntent.putExtra("channelId", channelServerId);
                docEditorIntent.putExtra("uploadtype", 3);
                docEditorIntent.putExtra("deviceId", AppCore.AppState.deviceHelper.deviceId);
                startActivityForResult(docEditorIntent, 1022);
                break;
            case 1022:
                try {
                    // The form receives the URL with the stored mediaKind and pendingTag; an empty
                    // URL is ignored.
                    String fileURL = data.getStringExtra("url");
                    if (!fileURL.isEmpty()) {
                        formPlayer.setMediaResult(fileURL, mediaKind, pendingTag);
                    }
                } catch (Exception e) {
                }
                break;

        }

    }



    /**
     * Rebuilds the cropped file's path under the app files directory from the last part of the
     * output Uri string. For example, ".../LK/imageprocesser/123.jpeg" gives "123.jpeg". Result
     * 404 shows the crop error message instead.
     */
    private void handleCropResult(int resultCode,Intent data){
        if(resultCode==Activity.RESULT_OK){
            Uri output = Crop.getOutput(data);
            String fileName=output.toString();
            String[] lkCacheDirArray=fileName.split("/LK/imageprocesser/");
            int fileNameArrayLength=lkCacheDirArray.length;
            // When the marker is absent, split returns the whole string, so the full Uri string
            // becomes the file name.
            fileName=lkCacheDirArray[fileNameArrayLength-1];

            String cacheFilePath=this.requireContext().getFilesDir()+"/LK/imageprocesser/"+fileName;
            imagePlayer.setImage(cacheFilePath,false,"");
            mediaFilePath=cacheFilePath;
            File finishedObject = new File(mediaFilePath);
            TextView sizeInfoView = (TextView)rootView.findViewById(R.id.newk_mediasizeinfo);
            sizeInfoView.setText(this.formatFileSize(finishedObject.length()));
        }else if(resultCode==404){
            Toast.makeText(this.requireContext(),Crop.getError(data).getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private void cropImage(Uri image){
        // mkdir creates only one level, so LK must exist before LK/imageprocesser can be made.
        File cacheLKDir = new File(this.requireContext().getFilesDir() + "/LK");
        if (!cacheLKDir.exists()) {
            cacheLKDir.mkdir();
        }

        File cacheDir = new File(this.requireContext().getFilesDir() + "/LK/imageprocesser");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File cacheFile=new File(this.requireContext().getFilesDir()+"/LK/imageprocesser", Long.toString(System.currentTimeMillis()) + ".jpeg");
        Uri output=Uri.fromFile(cacheFile);
        // The source image is compressed first, and that compressed copy is what the crop screen
        // receives.
        Uri compressedUri=new ChatMessageSender(this.requireContext()).compress(image,false);
        startActivityForResult(Crop.of(compressedUri,output).getIntent(this.requireContext()),Crop.REQUEST_CROP);

    }

    /**
     * Documents use the raw Uri path as the file path.
     */
    public void handlePdfPick(Intent data){
        Uri selectedDoc = data.getData();
        mediaFilePath = selectedDoc.getPath();
        mediaType=5;
        showPdf(mediaFilePath);
    }

    public void handleAudioPick(Intent data) {
        Uri selectedAudio = data.getData();
        mediaFilePath = new ContentUriResolver(requireContext()).dataPath(selectedAudio);
        mediaType = 3;
        showAudio(mediaFilePath);
    }

    /**
     * Returns the form to edit mode: focus is allowed again, Send is shown with its label
     * refreshed, Cancel and the edit option are hidden, and the editable HTML is reloaded.
     */
    @Override
    public void onFormCancel(int i) {
        //UI Updates after canceling the form
        ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
        updateSaveButton();
        rootView.findViewById(R.id.cancelForm).setVisibility(View.GONE);
        formLoaded = true;
        ((FragmentHost) activity).showEditOption(false);
        formPlayer.isDraft = false;

        formPlayer.loadHtml(formHtml, false);
    }

    /**
     * Requests this kast's media. Type 1 is opened externally; any other type first stops the
     * thumbnail playback and then downloads the media. The tag is the local channel id as text.
     */
    @Override
    public void onMediaRequested(MediaData medData) {
        SubscribeRequest subscribeRequest = new SubscribeRequest();
        subscribeRequest.kastId = kastId;
        subscribeRequest.requestType = 2;
        subscribeRequest.url = url;
        subscribeRequest.tag = String.valueOf(channelId);
        subscribeRequest.channelId = channelId;
        subscribeRequest.itemId = kastId;
        subscribeRequest.prepare();
        if (medData.type == 1) {
            ChannelActionSender.openExternal(subscribeRequest, AppSettings.apiContext);
        } else {
            thumbPlayer.stopPlayback();  //stop media playback
            ChannelActionSender.startDownload(
            subscribeRequest, true, AppSettings.apiContext);

        }
    }

    /**
     * Shows a blocking dialog and starts MediaUploadTask with a JSON command
     * {"_mob_command":"SurveySendSurvey","MobParam":{...}} and the attached file. UploadCallback
     * receives submitType. channelState must be set, because its survey id is read.
     */
    void uploadSurvey(String submitType) throws UnsupportedEncodingException {
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled; key presses go to DialogKeyListener instead.
        progressDialog.setOnKeyListener(new DialogKeyListener(this));
        progressDialog.show();



        File file = null;
        // A path starting with "http" is already remote, so no file is uploaded; "/storage/x.jpg"
        // is uploaded, and an empty path sends none.
        if(!mediaFilePath.startsWith("http") && !mediaFilePath.isEmpty()) {
            file= new File(mediaFilePath);
        }
        try {
            String imei = AppCore.AppState.deviceHelper.deviceId;
            JSONObject mobParamNew= new JSONObject();
            mobParamNew.put("deviceid", imei);
            mobParamNew.put("surveyid", channelState.surveyId);
            // URLEncoder uses form encoding: "a b<" becomes "a+b%3C".
            mobParamNew.put("fieldxmltemplate", URLEncoder.encode(fieldXmlTemplate,"UTF-8"));
            mobParamNew.put("lat",latitude);
            mobParamNew.put("lon",longitude);
            mobParamNew.put("mediatype",mediaType);
            JSONObject mobCommandNew=new JSONObject();
            mobCommandNew.put("_mob_command","SurveySendSurvey");
            mobCommandNew.put("MobParam",mobParamNew);
            String servPath=mobCommandNew.toString();
            MediaUploadTask mt=new MediaUploadTask(context,false,servPath,file,new UploadCallback(ContactFragment.this,submitType));
            mt.start();

        }  catch (JSONException e) {
            // Only a JSON build failure closes the dialog here; an upload outcome is left to
            // UploadCallback.
            progressDialog.dismiss();
        }
    }

    private void showVideo(String mediaPath){
        VideoPlayerHolder videoPlayer = new VideoPlayerHolder(this.requireContext(), rootView.findViewById(R.id.video_player),mediaPath,0);
        videoPlayer.show();
    }


    /** The wait for the form's missing parts ends (false): the form is shown from the stored parts. */
    void setAwaitingExpiry(boolean awaiting) {
        // isAdded() stops a late callback from touching views after the fragment has been
        // detached.
        if (!awaiting && isAdded())
            loadForm(false);
    }

    // request_from :
    // AutoSubmitForm - applies the stored payment record to the form

    void loadForm(boolean changeMode) {
        // changeMode is true for the menu edit action, which hides the edit option before the form
        // reloads.
        if (changeMode)
            ((FragmentHost) activity).showEditOption(false);
        if (handler == null)
            handler = new Handler(getActivity().getMainLooper());
        formPlayer.setCallBack(locationCallback);
        // The statuses stay 0 and downloaded stays 0 when no form definition row exists.
        int fieldDownloaded = 0, bodyDownloaded = 0, viewBodyDownloaded = 0, downloaded = 0;
        String formName = "", thumbnailImagePath = "";
        Cursor downloadedForm = (new ChannelDatabase(
                AppCore.AppState)).getFormDefinition(
                formId);

        if (downloadedForm.moveToFirst()) {

            downloaded = 1; // Form Downloaded
            formHtml = downloadedForm.getString(downloadedForm
                    .getColumnIndex("HtmlDataBody"));
            viewHtml = downloadedForm.getString(downloadedForm
                    .getColumnIndex("ViewHtmlDataBody"));
            formFieldsXml = downloadedForm.getString(downloadedForm
                    .getColumnIndex("XmlDataField"));
            formName = downloadedForm.getString(downloadedForm
                    .getColumnIndex("FormName"));
            thumbnailImagePath = downloadedForm.getString(downloadedForm
                    .getColumnIndex("FormThumbnail"));
            fieldDownloaded = downloadedForm.getInt(downloadedForm
                    .getColumnIndex("FieldDownloadStatus"));
            bodyDownloaded = downloadedForm.getInt(downloadedForm
                    .getColumnIndex("BodyDownloadStatus"));
            viewBodyDownloaded = downloadedForm.getInt(downloadedForm
                    .getColumnIndex("ViewBodyDownloadStatus"));

        }
        downloadedForm.close();
        channelState=new ChannelDatabase(AppCore.AppState).getSurveyState(
                kastServerId,channelServerId);
        // The closing date is shown only for surveys with an expiry. The "not participated"
        // watermark is shown only when the survey closed without a submission.
        if(channelState!=null && channelState.hasExpiry)
        {
            rootView.findViewById(R.id.f_mk_expired_on).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.f_mk_expired_on)).setText(getString(R.string.closedon)+"- "+deviceHelper.formatDate(channelState.closedOn));
            if(!channelState.submitted&& channelState.closed)
            {
                rootView.findViewById(R.id.watermark).setVisibility(View.VISIBLE);
                ((TextView)rootView.findViewById(R.id.watermark)).setText(getString(R.string.poll_notparticpated));
            }
            else
            {
                rootView.findViewById(R.id.watermark).setVisibility(View.GONE);
            }
        }
        else
        {
            rootView.findViewById(R.id.f_mk_expired_on).setVisibility(View.GONE);
        }
        // The stored parts are shown when all three parts are downloaded, when no definition
        // exists, or when the device is offline. For example, statuses 1, 1, 0 while online
        // trigger a fetch, and the same statuses offline show the partial parts.
        if ((fieldDownloaded != 0 && bodyDownloaded != 0 && viewBodyDownloaded != 0) || downloaded == 0
                || !AppCore.AppState.deviceHelper.isOnline())
        {
            // A closed survey is read-only: focus is blocked, the controls and media panel are
            // hidden, and the attachment is removed.
            if(channelState!=null && channelState.closed)
            {
                ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                rootView.findViewById(R.id.formControls).setVisibility(View.GONE);
                formLoaded=false;
                formPlayer.loadHtml(viewHtml,true);
                rootView.findViewById(R.id.newk_mediaparent).setVisibility(View.GONE);
                removeMedia();
            }
            else
            {
                rootView.findViewById(R.id.formControls).setVisibility(View.VISIBLE);
                // A submitted survey shows the read-only view; edit mode offers the edit option
                // again.
                if(channelState!=null && channelState.submitted) {
                    rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
                    rootView.findViewById(R.id.save_as_draft).setVisibility(View.GONE);
                    if(changeMode)
                        ((FragmentHost) activity).showEditOption(true);
                    formLoaded = false;
                    formPlayer.loadHtml(viewHtml,true);
                }
                else {
                    rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
                    updateSaveButton();
                    formLoaded = true;
                    formPlayer.loadHtml(formHtml, false);
                }
                // The buttons are rebound on every load, so each reload leaves one set of
                // listeners on them.
                rootView.findViewById(R.id.saveForm).setOnClickListener(new SubmitClickListener2(this));

                rootView.findViewById(R.id.save_as_draft).setOnClickListener(new ModeClickListener(this));
                ((ViewGroup) rootView.findViewById(R.id.parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        else
        {
            // Form parts are still missing, fetch them first
            Bundle fxdData=new Bundle();
            fxdData.putLong("formid",formId);
            fxdData.putString("formhtml",formHtml);
            fxdData.putString("viewhtml",viewHtml);
            fxdData.putString("formfieldsxml",formFieldsXml);
            fxdData.putString("formname",formName);
            fxdData.putString("formthumbnail",thumbnailImagePath);
            fxdData.putInt("fxdstatus",fieldDownloaded);
            fxdData.putInt("bhdstatus",bodyDownloaded);
            fxdData.putInt("vhdstatus",viewBodyDownloaded);
            // expiryId records which form the pending fetch belongs to.
            expiryId = formId;
            new ExpiryTimer(fxdData,new FormDownloadListener(this),activity);
        }

        if (requestFrom.equals("AutoSubmitForm")) {
            Cursor paymentRecord = new ChannelDatabase(
                    AppCore.AppState).getPaymentRecord(kastServerId, channelServerId, formId);
            if (paymentRecord.moveToFirst()) {
                formPlayer.setPaymentResult(paymentRecord.getString(
                        paymentRecord.getColumnIndex("LKTransID")),
                        paymentRecord.getString(paymentRecord.getColumnIndex("Amount")),
                        paymentRecord.getString(paymentRecord.getColumnIndex("AmountCurrency")),
                        paymentRecord.getInt(paymentRecord.getColumnIndex("PaymentStatus")));
            }
            paymentRecord.close();
        }
        // The restriction applies only to non-shareable kasts shown read-only or fetched.
        if(isKastShareable==0 && !formLoaded)
            formPlayer.applyCopyRestriction(getContext());
    }

    //////////////////////////SEND FORM WITH LOCATION//////////////////////////
    final void sendWithLocationJson(String formTag, String pinID, String lat,String lng) {
        // Builds {"lat":..., "long":...} with both values as strings, for example
        // {"lat":"12.9","long":"77.6"}, writes it into the form field, and closes the progress
        // dialog.
        JSONObject obj=new JSONObject();
        String locnJson="";

        try {
            obj.put("lat",lat);
            obj.put("long",lng);
            locnJson=String.valueOf(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        formPlayer.setLocationResult(formTag,locnJson,pinID);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    void confirmSubmit(final String submitType) {

        // Yes goes to ConfirmListener with the given submitType; No goes to CancelListener.
        AlertDialog.Builder alert = new AlertDialog.Builder(
                context, R.style.MyAlertDialogStyle);
        alert.setMessage("Are you sure you want to submit ?");

        alert.setPositiveButton(context.getString(R.string.yes),
                new ConfirmListener(this,submitType));

        alert.setNegativeButton(context.getString(R.string.no),
                new CancelListener(this));
        alert.create().show();
    }

    /**
     * Reads the text stored under fieldId in the "SurveyFragment" preferences, with "" when none,
     * and hands it to the form. Nothing happens when the fragment has no activity.
     */
    public void sendFormValues(String fieldId, String pinId, String txt, String input) {
        if(getActivity()!=null) {

            prefs = getActivity().getSharedPreferences("SurveyFragment", Context.MODE_PRIVATE);
            String text = prefs.getString(fieldId, "");
            formPlayer.applyStoredValue(pinId, txt, fieldId, text, input);
        }

    }

    public void removePreference(String fieldId) {
        prefs = getActivity().getSharedPreferences("SurveyFragment", Context.MODE_PRIVATE);
        //Remove data from preferences for the given preference key
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously, so the key is gone before this returns.
        editor.remove(fieldId).commit();
    }

    public void putPreference(String fieldId, String text) {
        prefs = getActivity().getSharedPreferences("SurveyFragment", Context.MODE_PRIVATE);
        //Store the given text in preferences for the given preference key
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(fieldId, text);
        // commit() writes synchronously, so a following sendFormValues reads the new text.
        editor.commit();
    }
}
