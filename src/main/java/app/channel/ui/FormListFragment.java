/*
 * Lists the forms stored locally for one channel and lets the user fill one in, attach a single
 * media file, and send it as a channel message. With exactly one form, that form is shown inline
 * with a submit button. Otherwise a list is shown and a tapped form opens through showForm. Picker
 * and editor activities report back through onActivityResult, which keeps the current attachment
 * in mediaPath and mediaType, and writes form-field media into the form view through the editor
 * round-trip that returns as 1022. Submission goes through formView, while buildMessageBundle,
 * validateMessage and sendMessage turn the form and attachment into a JSON command for
 * MediaUploadTask. Location comes from the last known fix or from a fresh request answered by the
 * local broadcast receiver registered for the view's lifetime.
 */
package app.channel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.FormListAdapter;
import app.channel.model.ChannelItem;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.AudioEditorActivity;
import com.telbeto.edusports.activities.AudioRecordActivity;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.ComposeMessageActivity;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.DocBrowserActivity;
import com.telbeto.edusports.activities.PDFEditorActivity;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.ImageEditorActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.ScannerActivity;
import com.telbeto.edusports.activities.VideoEditorActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.AppState;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ContentUriResolver;
import com.telbeto.edusports.utils.ExpiryTimer;
import com.telbeto.edusports.utils.LocationProvider;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.videocompression.VideoCompressor;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.AudioPlayer2;
import com.telbeto.edusports.views.FileItemView;
import com.telbeto.edusports.views.FormView;
import com.telbeto.edusports.views.ImagePlayerView;
import com.telbeto.edusports.views.VideoPlayerHolder;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.widget.IconTextView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields carry state between asynchronous steps: pickers, editors, permission
 * answers, location fixes and uploads. The view fields must exist before any result arrives, so
 * onCreateView must have run before onActivityResult or the submit methods touch rootView,
 * formList or formView.
 */
public class FormListFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; every view lookup in this class goes through it.
     */
    View rootView;
    /**
     * Set in onAttach; used for database access, dialogs, the adapter, the uploader and the
     * broadcast registration.
     */
    Context context;
    /**
     * Read from the "position" argument; defaults to 0 when the key is absent.
     */
    private int position;
    /**
     * Channel id passed in through the "channelserverid" argument. It is the key for queryForms
     * and is handed to the list adapters and the editor intents as "channelId".
     */
    long channelServerId = 0;
    /**
     * Set by showImage. onCropResult and request code 4 call setImage on it, so an image must have
     * been shown through showImage first.
     */
    ImagePlayerView imagePlayer;


    /**
     * The list of forms, bound in setupFormList before loadForms sets its adapter.
     */
    private ListView formList;
    /**
     * Assigned in showForm. submitForm, saveWithLocation, submitSavedForm, submitFormLocation, the
     * scan result and the 1022 editor result all dereference it, so a form must be shown before
     * those paths run.
     */
    FormView formView;
    /**
     * Last result of queryForms in loadForms. It may be null, and isSingleForm reads it.
     */
    ArrayList<ChannelItem> forms;


    /**
     * Icon font loaded in onCreateView and applied by setupMediaButtons, so it must be loaded
     * first.
     */
    public Typeface iconTypeface;
    /**
     * Created only in sendMessage. submitWithLocation and saveWithLocation show it again only if
     * it already exists, and submitFormLocation dismisses it.
     */
    ProgressDialog progressDialog;
    private MediaUploadTask uploader;

    /**
     * Absolute path of the temp file the camera writes into. createImageFile sets it before the
     * camera starts, and results 1015 and 1017 read it because the camera result intent carries no
     * path.
     */
    String cameraFilePath;
    /**
     * Reassigned to the "FormListFrag" preferences file on each preference call.
     */
    SharedPreferences prefs;
    /**
     * Created on the first showForm call, on the main looper of the host activity.
     */
    Handler handler = null;
    String pendingValue = "";
    /**
     * Channel id taken from the first loaded form. It is sent as "serverChannelID" and as the JSON
     * "channelid", and it may differ from channelServerId, which is the argument used for
     * querying.
     */
    long serverChannelId = 0;
    /**
     * Local database id for serverChannelId, looked up in loadForms and sent as "channelID".
     */
    long channelLocalId = 0;
    /**
     * Taken from the first loaded form in loadForms.
     */
    String channelName = "";
    /**
     * Updated by loadForms and by each showForm. buildMessageBundle and sendMessage use it as the
     * message title.
     */
    String formName = "";
    /**
     * Server id of the form currently shown. It is set in showForm and sent as "formid" in the
     * bundle, the JSON and the editor intents.
     */
    long formId = 0;

    /** Location stored by saveWithLocation(); sent as formlat / formlong with the message. */
    String formLat = "";
    /**
     * Paired with formLat. Both stay "" unless saveWithLocation found a fix, and sendMessage then
     * sends the empty strings as formlat and formlong.
     */
    String formLong = "";

    boolean formSubmitted = false;

    /** True when submitWithLocation() had no location yet and requested a fresh one. */
    boolean awaitingLocation = false;

    /**
     * True when the attach-camera button was pressed before camera permission was granted.
     * onRequestPermissionsResult then replays that click, so the photo becomes the message
     * attachment (1015) rather than a form-field image (1017).
     */
    boolean cameraPending = false;

    String savedDraft = "";

    /**
     * Session object used here for toasts and for the device id put into editor intents.
     */
    NetworkChecker settings = AppState.instance.session;



    /** Selected media path (image, video, PDF, or audio). */
    public String mediaPath = "";
    /** Media type: 1=image, 2=video, 3=audio, 5=PDF, 0=none. */
    public int mediaType = 0;



    /**
     * Passed straight to VideoCompressor.compress as its flag.
     */
    Boolean compressEnabled = false;
    int defaultMediaIndex = 0;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment; data comes
     * through the arguments bundle.
     */
    public FormListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, so context is set by the time the layout and the receiver
        // registration use it.
        super.onAttach(context);
        // Kept so database and dialog code can run without asking the fragment for its context
        // each time.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_form_list, container, false);
        // getArguments() must not be null here. Missing keys give position 0 and channel id 0, and
        // channel id 0 is then queried like any other id.
        position = getArguments().getInt("position", 0);
        channelServerId = getArguments().getLong("channelserverid", 0);
        // The font must be created before setupMediaButtons, which applies it to the six media
        // buttons.
        iconTypeface = Typeface.createFromAsset(requireActivity().getAssets(), "fontawesome-webfont.ttf");
        // Buttons are wired before the form list loads; the two calls touch separate views.
        setupMediaButtons();
        // Binds formList, loads the forms, and picks either the single-form or the list layout.
        setupFormList();
        // Registered with the attach-time context for the "LOCATION_UPDATE" action. onDestroyView
        // unregisters the same instance through the same manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));

        return rootView;
    }

    /** A fix for a location field, or for a submit, that waits for one. */
    BroadcastReceiver locationReceiver = new FormLocationReceiver(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each new view registers the receiver
        // exactly once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
    }

    /**
     * The first form supplies the channel id, channel name and form name for the whole list. With
     * exactly one form, it is shown inline with its own submit button and the list is hidden. With
     * none or more forms, the list (or its empty text) is shown and the form view is hidden. A null
     * result leaves the layout untouched.
     */
    private void loadForms() {
        // Hits the database again each time; a null result skips all layout changes below.
        forms = queryForms(channelServerId);
        if (forms != null){
            if (!forms.isEmpty()) {
                // Channel details come only from the first form. For an empty list,
                // serverChannelId, channelName and formName keep their earlier values.
                serverChannelId = forms.get(0).serverChannelId;
                channelName = forms.get(0).channelName;
                formName = forms.get(0).formName;
                ChannelDatabase db = new ChannelDatabase(context);
                // Opens its own ChannelDatabase just for this id lookup.
                channelLocalId = db.getLocalChannelId(serverChannelId);
            }

            // Single-form layout: hide the list and its empty text, whiten the background, show
            // the submit button, and render the form at once.
            if(forms.size() == 1) {
                rootView.findViewById(R.id.lv_form_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
                rootView.findViewById(R.id.frag_form_list).setBackgroundColor(getResources().getColor(R.color.white));
                Button submitButton = rootView.findViewById(R.id.submitButton);

                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.submit);
                submitButton.setTextColor(getResources().getColor(R.color.white));
                // Submit goes through SubmitClickListener2, which holds this fragment.
                submitButton.setOnClickListener(new SubmitClickListener2(this));

                // showForm also sets formId, formName and formView, which submit and message
                // building rely on.
                showForm(forms.get(0));
            } else {
                // Zero or several forms: the inline form and its scroll container are hidden so
                // only the list shows.
                rootView.findViewById(R.id.formView).setVisibility(View.GONE);
                rootView.findViewById(R.id.scroll_containor).setVisibility(View.GONE);

                IconTextView emptyView = rootView.findViewById(R.id.emptyView);
                // The list shows this text when the adapter has no rows, which covers the
                // zero-form case.
                emptyView.setText(R.string.no_forms_available);
                FormListAdapter formAdapter = new FormListAdapter(context, true, forms, null, channelServerId);
                formList.setAdapter(formAdapter);
                // With an empty forms list, the list view hides itself and shows emptyView
                // instead.
                formList.setEmptyView(emptyView);
            }
        }

    }


    /**
     * formList has to be assigned before loadForms, because the multi-form branch sets its
     * adapter. The click listener is attached in both layouts, even though the list is hidden for
     * a single form.
     */
    private void setupFormList() {
        formList = rootView.findViewById(R.id.lv_form_list);
        loadForms();
        formList.setOnItemClickListener(new FormItemClickListener(this));
    }

    /**
     * Shows one form: records its ids, makes the form view visible, binds the callback and loads
     * the form HTML. When sync is enabled, the form has a server id, and any of its three status
     * fields is still 0, it also starts an ExpiryTimer with the form's data.
     */
    void showForm(ChannelItem channelItem) {
        // Created once and kept for later calls; getActivity() must be non-null here.
        if (handler == null)
            handler = new Handler(getActivity().getMainLooper());
        // From here on, formId and formName describe this form for message building and the editor
        // intents.
        formId = channelItem.serverFormId;
        formName = channelItem.formName;
        rootView.findViewById(R.id.formView).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.scroll_containor).setVisibility(View.VISIBLE);
        formView = rootView.findViewById(R.id.formView);
        // The callback is attached before loadForm, so the view has its handler in place when it
        // starts loading.
        formView.setCallBack(new FormViewCallback(this));
        // false is passed as the second argument of loadForm for every form loaded here.
        formView.loadForm(channelItem.formHtml, false);
        // Start the form update when one of the form statuses is still unset
        if (AppState.instance.session.isSyncEnabled() && channelItem.serverFormId != 0 &&
                (channelItem.fxdStatus == 0 || channelItem.bhdStatus == 0 || channelItem.vhdStatus == 0)) {
            // Carries every form field the timer is given, keyed by lower-case names.
            Bundle bundle = new Bundle();
            bundle.putLong("formid", formId);
            bundle.putString("formhtml", channelItem.formHtml);
            bundle.putString("viewhtml", channelItem.viewHtml);
            bundle.putString("formfieldsxml", channelItem.formFieldsXml);
            bundle.putString("formname", channelItem.formName);
            bundle.putString("formthumbnail", channelItem.formThumbnail);
            bundle.putInt("fxdstatus", channelItem.fxdStatus);
            bundle.putInt("bhdstatus", channelItem.bhdStatus);
            bundle.putInt("vhdstatus", channelItem.vhdStatus);
            // The timer object is not stored; it receives the bundle, a FormLoadCallback for this
            // fragment and the host activity.
            new ExpiryTimer(bundle, new FormLoadCallback(this), getActivity());
        }

    }





    /** The channel's forms whose name holds text, in any case ("" gives all). */
    ArrayList<ChannelItem> loadItems(String text) {
        ArrayList<ChannelItem> found = new ArrayList<>();
        for (ChannelItem form : queryForms(channelServerId)) {
            // Both sides are lower-cased with the default locale before contains is applied.
            if (String.valueOf(form.formName).toLowerCase().contains(text.toLowerCase())) found.add(form);
        }
        return found;
    }

    /** Lists these forms. */
    void displayItems(ArrayList<ChannelItem> items) {
        // Replaces the adapter with the same arguments loadForms uses, but with the given items.
        formList.setAdapter(new FormListAdapter(context, true, items, null, channelServerId));
    }

    /**
     * Opens a new ChannelDatabase for each query. The result may be null, which loadForms checks.
     */
    private ArrayList<ChannelItem> queryForms(long serverChannelId) {
        ChannelDatabase edal = new ChannelDatabase(context);
        return edal.getForms(serverChannelId);
    }

    /**
     * Dispatches the six media buttons wired in setupMediaButtons. The request codes started here
     * (1011, 1012, 1014, 1015) come back through the first switch in onActivityResult and set the
     * message attachment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newk_showpdfbtn:
                // The document browser result comes back as 1011 and is handled by onPdfPicked.
                startActivityForResult(new Intent(requireContext(), DocBrowserActivity.class), 1011);
                break;
            case R.id.newk_showimagebtn:
                Intent pictureActionIntent = null;
                // Picks from the media store image collection; the result returns as 1012.
                pictureActionIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureActionIntent, 1012);
                break;

            case R.id.newk_showcamerabtn:
                // cameraPending records a click that still waits for camera permission, so
                // onRequestPermissionsResult can replay it.
                cameraPending = !checkPermission(105);
                if (!cameraPending) {
                    Intent i_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // When no app can take the picture, the click does nothing.
                    if (i_camera.resolveActivity(requireContext().getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            // Also sets cameraFilePath. An IOException leaves photoFile null, and
                            // the camera is then not started.
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File

                        }
                        if (photoFile != null) {
                            // The camera app gets a content URI from the FileProvider rather than
                            // a file path. The authority must match the provider declared for the
                            // app.
                            Uri uri = FileProvider.getUriForFile(requireContext(), "com.telbeto.edusports.fileprovider", photoFile);
                            i_camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // Code 1015 marks a message attachment; launchCamera uses 1017 for a
                            // form field.
                            startActivityForResult(i_camera, 1015);
                        }
                    }
                }
                break;

            case R.id.newk_showvideobtn:

                // Any video type through GET_CONTENT with a chooser; the result returns as 1014.
                Intent i_video = new Intent();
                i_video.setType("video/*");
                i_video.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(i_video, "Select Video"), 1014);
                break;
            case R.id.newk_showaudiobtn:
                // The record/library choice is handled by MediaPickListener.
                showAudioAttachDialog();
                break;
            case R.id.newk_mediaremove:
                // Resets the current attachment and its viewer.
                clearMedia();
                break;
            default:
                break;
        }
    }



    /**
     * False both before loadForms has run and when the database returned null.
     */
    public Boolean isSingleForm() {
        return forms != null && forms.size() == 1;
    }



    /**
     * Applies the icon font to the six media buttons and routes all their clicks to onClick.
     */
    private void setupMediaButtons() {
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
     * Shows the media area only when storage permission (103) is granted and the fragment is still
     * added. If the grant comes later, onRequestPermissionsResult calls this method again.
     */
    public void showMediaParent() {
        if(checkPermission(103)){
            if (isAdded()) {
                rootView.findViewById(R.id.newk_mediaparent).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Offers two options; the tapped index goes to MediaPickListener.
     */
    public void showAudioAttachDialog() {

        String[] cmdArray = new String[]{"Record audio",
                "Choose from library"};

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext(),
                R.style.MyAlertDialogStyle);
        dialogBuilder.setTitle("Attach audio");
        // The listener gets the fragment so it can start recording or picking from here.
        dialogBuilder.setItems(cmdArray, new MediaPickListener(this));
        Dialog dialog = dialogBuilder.create();
        dialog.show();


    }

    /**
     * Offers three labelled options; PhotoOptionListener receives the same array along with the
     * fragment.
     */
    private void showPhotoOptions() {
        CharSequence[] photoOptions = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        dialogBuilder.setTitle("Add Photo!");
        dialogBuilder.setItems(photoOptions, new PhotoOptionListener(this, photoOptions));
        dialogBuilder.show();
    }


    /**
     * Fills a location field. With a last known fix, the coordinates go straight to
     * submitFormLocation. Without one, awaitingLocation is set and a fresh location is requested,
     * and the progress dialog, if one was shown, stays up.
     */
    final void submitWithLocation() {
        LatLng location = getCurrentLocation();
        // Re-shows only a dialog that sendMessage already created and that is hidden now. Failures
        // from show are ignored.
        if (progressDialog != null && !progressDialog.isShowing()) {
            try { progressDialog.show(); } catch (Exception e) { }
        }
        if (location != null) {
            // Coordinates are sent as decimal strings from String.valueOf.
            String latStr = String.valueOf(location.latitude);
            String longStr = String.valueOf(location.longitude);
            // Uses the sessionId and sessionToken fields, which start as empty strings.
            submitFormLocation(sessionId, sessionToken, latStr, longStr);
        } else {
            // Location unavailable: request fresh location and keep loader active.
            awaitingLocation = true;
            AppState.instance.requestLocation();
        }
    }

    /**
     * Submits the whole form with a location. A known fix is stored in formLat and formLong and
     * the form is submitted with (true, false). Otherwise AppState is flagged with locationPending
     * and asked for a fresh fix.
     */
    final void saveWithLocation() {
        LatLng location = getCurrentLocation();
        if (progressDialog != null && !progressDialog.isShowing()) {
            try { progressDialog.show(); } catch (Exception e) { }
        }
        if (location != null) {
            formLat = String.valueOf(location.latitude);
            formLong = String.valueOf(location.longitude);
            // Any exception from the form view's submit is swallowed here.
            try { formView.submit(true, false); } catch (Exception e) { }
        } else {
            // Location unavailable: let the app submit once a fresh location arrives.
            AppState appState = AppState.instance;
            // This flag lives on AppState, not on this fragment, unlike awaitingLocation.
            appState.locationPending = true;
            appState.requestLocation();
        }
    }

    /**
     * Shared submit routine: releases any audio/video player, compresses large
     * images and hands off to {@link FormView#submit(boolean, boolean)}.
     */
    final void submitForm(Boolean isEmergency, Boolean isSchedule) {
        // Release media-player resources before the file is uploaded.
        if (com.telbeto.edusports.views.AudioPlayer2.player != null) {
            com.telbeto.edusports.views.AudioPlayer2.instance.release();
        }
        if (com.telbeto.edusports.views.VideoPlayerHolder.player != null) {
            com.telbeto.edusports.views.VideoPlayerHolder.instance.release();
        }

        // Compress images larger than 1 MB.
        if (!mediaPath.isEmpty()) {
            File imageFile = new File(mediaPath);
            if (imageFile.exists() && mediaType == 1) {   // mediaType == 1 → image
                // The limit is 1048576 bytes, which is 1024 × 1024.
                if (imageFile.length() > 1048576L) {      // 1 MB threshold
                    Uri uri = Uri.fromFile(imageFile);
                    ChatMessageSender imageutil = new ChatMessageSender(requireContext());
                    Uri result = imageutil.compressImage(uri, true);
                    // The compressed result replaces mediaPath, so buildMessageBundle and
                    // sendMessage later use the smaller file.
                    File compressedFile = new File(result.getPath());
                    mediaPath = compressedFile.getPath();
                }
            }
        }

        // The emergency flag is unboxed here; the schedule flag is passed through as given.
        formView.submit(isEmergency.booleanValue(), isSchedule);
    }


    /** Stores a value in the FormListFrag preferences. */
    public void savePreference(String fieldtag, String formIdstr) {
        prefs = getActivity().getSharedPreferences("FormListFrag", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        mPrefsEditor.putString(fieldtag, formIdstr);
        mPrefsEditor.commit();

    }


    /**
     * Removing a key that does not exist changes nothing.
     */
    public void clearSavedValue(String key) {
        prefs = getActivity().getSharedPreferences("FormListFrag", Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();

    }

    /** Passes the value saved under {@code fieldtag} back into the form view. */
    public void submitSavedForm(String fieldtag, String sessionId, String sessionID,
                                String clsid) {
        // A field tag that was never saved gives "", and that is still passed to restoreValue.
        prefs = getActivity().getSharedPreferences("FormListFrag", Context.MODE_PRIVATE);
        String saveddata = prefs.getString(fieldtag, "");
        formView.restoreValue(sessionId, sessionID, fieldtag, saveddata, clsid);
    }



    /**
     * Passes a JSON body containing the given lat/lng to
     * {@link FormView#setLocationValue(String, String, String)} and dismisses the progress dialog.
     */
    void submitFormLocation(String sessionId, String sessionToken,
                                    String lat, String lng) {

        // Example: lat "12.5" and lng "77.1" give {"lat":"12.5","long":"77.1"}. If building the
        // JSON fails, latLongJson stays "" and is still passed on.
        JSONObject jobj = new JSONObject();
        String latLongJson = "";
        try {
            jobj.put("lat", lat);
            jobj.put("long", lng);
            latLongJson = String.valueOf(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formView.setLocationValue(sessionId,latLongJson, sessionToken);


        // Only a dialog that is actually showing is dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns whether one permission is held: 103 is external storage read (checked on API 16 and
     * above), 104 is fine location and 105 is camera. Below API 16, code 103 breaks out to true,
     * and any other code also gives true, for example checkPermission(999).
     */
    public boolean checkPermission(int requestCode) {
        switch (requestCode) {
            case 103:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // PermissionChecker is given the request code along with the permission, so
                    // its answer comes back under the same code.
                    PermissionChecker pc = new PermissionChecker(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
                    return pc.isGranted();
                }
                break;
            case 104:
                PermissionChecker pc = new PermissionChecker(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
                return pc.isGranted();
            case 105:
                PermissionChecker cameraChecker = new PermissionChecker(getActivity(), Manifest.permission.CAMERA, requestCode);
                return cameraChecker.isGranted();
        }
        return true;


    }

    /** The host passes on the answers to checkPermission's requests: the media area or the camera it waited for. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request (no results) or a denied first permission ends here. Only the first
        // result is checked.
        if (grantResults.length == 0 || grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) return;
        // Order matters: cameraPending means the attach button asked, so its click is replayed
        // (1015); otherwise a granted 105 came from a form field and launchCamera (1017) runs.
        if (requestCode == 103) showMediaParent();
        else if (requestCode == 105 && cameraPending) onClick(rootView.findViewById(R.id.newk_showcamerabtn));
        else if (requestCode == 105) launchCamera();
    }




    /**
     * The intent is ignored because the photo was written to cameraFilePath.
     */
    private void onCameraCaptured(Intent data) {

        mediaType = 1;
        mediaPath = cameraFilePath;
        showImage(mediaPath);
    }

    /**
     * Resolves the gallery content URI to a file path and makes it the image attachment before
     * showing it.
     */
    public void onGalleryImage(Intent data) {



        Uri selectedImage = data.getData();
        String filePath = new ContentUriResolver(requireContext()).dataPath(selectedImage);
        mediaPath = filePath;
        mediaType = 1;

        showImage(filePath);

    }


    /**
     * Builds a new image viewer into image_player each time and keeps it in imagePlayer for later
     * crop and setImage calls. The viewer is made editable, and previewMode is set after show.
     */
    private void showImage(String filePath) {
        imagePlayer = new ImagePlayerView(requireActivity(), rootView.findViewById(R.id.image_player), filePath);
        imagePlayer.attachFragment(true, this);
        imagePlayer.show();
        imagePlayer.setEditable(true);
        imagePlayer.previewMode = false;
    }

    /**
     * A new player is built for each call; the last argument is 0.
     */
    private void playAudio(String audioPath) {
        AudioPlayer2 audioPlayer = new AudioPlayer2(requireContext(), rootView.findViewById(R.id.audio_player), audioPath, 0);
        audioPlayer.show();
    }

    /**
     * Resolves the picked URI to a file path and makes it the audio attachment (type 3).
     */
    public void onAudioPicked(Intent data) {
        Uri selectedImage = data.getData();
        String filePath = new ContentUriResolver(requireContext()).dataPath(selectedImage);
        mediaPath = filePath;
        mediaType = 3;
        playAudio(filePath);

    }

    /**
     * Shows the document as a file item inside pdf_player.
     */
    private void showPdf(String filePath) {
        FileItemView fileItemView = new FileItemView(requireContext(), rootView.findViewById(R.id.pdf_player), filePath);
        fileItemView.show();
    }

    /**
     * Sets the video attachment (type 2). With no URI, mediaPath keeps its previous value while
     * mediaType still becomes 2.
     */
    public void onVideoPicked(Intent data) {

        Uri selectedImage = data.getData();
        if (selectedImage != null) {
            mediaPath = getVideoPath(selectedImage);
        }
        mediaType = 2;

        showVideo(mediaPath);
    }

    /**
     * Delegates to VideoPathResolver with the host activity.
     */
    public String getVideoPath(Uri uri) {

        return VideoPathResolver.getPath(getActivity(), uri);

    }

    /**
     * A new player is built for each call; the last argument is 0.
     */
    private void showVideo(String filePath) {
        VideoPlayerHolder videoPlayer = new VideoPlayerHolder(requireContext(), rootView.findViewById(R.id.video_player), filePath, 0);
        videoPlayer.show();

    }

    /**
     * Uses the URI's path component as the file path, without a resolver lookup, and sets type 5.
     */
    public void onPdfPicked(Intent data) {
        Uri selectedpdf = data.getData();
        mediaPath = selectedpdf.getPath();
        mediaType = 5;
        showPdf(mediaPath);


    }

    /**
     * Opens KastActivity for one id with channel 0 and source "Chat"; request code 24 is not one
     * of the codes onActivityResult handles.
     */
    public void openKast(long kastID) {

        Intent kastIntent = new Intent(getActivity(),
                KastActivity.class);
        kastIntent.putExtra("kastID", kastID);
        kastIntent.putExtra("channelID", 0);
        kastIntent.putExtra("requestFrom", "Chat");
        startActivityForResult(kastIntent, 24);

    }

    /**
     * Looks up the local channel id, reads that channel row and starts ComposeMessageActivity
     * marked as a form tab. The channel row must exist, because getColumnIndexOrThrow and the
     * getters run without checking the result of moveToFirst.
     */
    void openComposeMessage(ChannelItem channelItem) {
        long channelId = new ChannelDatabase(context).getLocalChannelId(channelItem.serverChannelId);
        Cursor cursor = new ChannelDatabase(context).getChannel(channelId);
        cursor.moveToFirst();
        Intent composeIntent = new Intent(getActivity(), ComposeMessageActivity.class);
        Bundle intentbundle = new Bundle();
        intentbundle.putString("channelName", channelItem.channelName);
        intentbundle.putLong("serverChannelID", channelItem.serverChannelId);
        intentbundle.putLong("channelID", channelId);
        // The five channel columns are copied into the bundle before the cursor is closed.
        intentbundle.putString("channelHandle", cursor.getString(cursor.getColumnIndexOrThrow("ChannelHandle")));
        intentbundle.putString("channelcategory", cursor.getString(cursor.getColumnIndexOrThrow("ChannelCategory")));
        intentbundle.putString("channelIconURL", cursor.getString(cursor.getColumnIndexOrThrow("ChannelLogo")));
        intentbundle.putInt("subscriberAuthType", cursor.getInt(cursor.getColumnIndexOrThrow("SubscriberAuthorType")));
        intentbundle.putInt("authorType", cursor.getInt(cursor.getColumnIndexOrThrow("AuthorType")));
        intentbundle.putInt("channelType", cursor.getInt(cursor.getColumnIndexOrThrow("ChannelType")));
        cursor.close();
        intentbundle.putInt("kastType", 1);
        composeIntent.putExtra("intentparam", intentbundle);
        // isFormTab and formItemId go on the intent itself, not inside the "intentparam" bundle.
        composeIntent.putExtra("isFormTab", true);
        composeIntent.putExtra("formItemId", channelItem.formItemId);
        startActivity(composeIntent);
    }

    /**
     * Opens the screen that suits the channel's type, read from its local row: 1 or 2 goes to the
     * inbox, 3 to the form gallery, 4 or 5 to chat, 6 to the cabinet and 7 to the directory. Other
     * types, or a missing row, start nothing.
     */
    public void openChannel(long channelId, long serverchannelId, String channelname) {
        ChannelDatabase ad = new ChannelDatabase(AppState.instance);
        Cursor cursor = ad.getChannel(channelId);
        // With no row, nothing starts, but the cursor is still closed at the end.
        if (cursor.moveToFirst()) {
            int channeltype = cursor.getInt(cursor.getColumnIndex("ChannelType"));
            String channelhandle = cursor.getString(cursor.getColumnIndex("AccountHandle"));
            String channelHandle = cursor.getString(cursor.getColumnIndex("ChannelHandle"));
            String channelcategory = cursor.getString(cursor.getColumnIndex("ChannelCategory"));
            String channelIconURL = cursor.getString(cursor.getColumnIndex("ChannelLogo"));
            String channelDesc = cursor.getString(cursor.getColumnIndex("ChannelDesc"));
            int subscriberAuthType = cursor.getInt(cursor.getColumnIndex("SubscriberAuthorType"));
            int authorType = cursor.getInt(cursor.getColumnIndex("AuthorType"));

            switch (channeltype) {
                case 1:
                case 2:
                    Intent inboxIntent;
                    // appMode 8 uses GalleryHomeActivity as the host instead of HomeActivity.
                    if (AppSettings.appMode != 8)
                        inboxIntent = new Intent(getActivity(), HomeActivity.class);
                    else
                        inboxIntent = new Intent(getActivity(), GalleryHomeActivity.class);
                    inboxIntent.putExtra("FragmentToPlace", "KastInbox");
                    inboxIntent.putExtra("channelServerID", serverchannelId);
                    inboxIntent.putExtra("channelID", channelId);
                    inboxIntent.putExtra("channelName", channelname);
                    inboxIntent.putExtra("channelDesc", channelDesc);
                    inboxIntent.putExtra("openInbox", true);
                    startActivity(inboxIntent);
                    break;

                case 3:
                    Intent formGalleryIntent;
                    if (AppSettings.appMode != 8)
                        formGalleryIntent = new Intent(getActivity(), HomeActivity.class);
                    else
                        formGalleryIntent = new Intent(getActivity(), GalleryHomeActivity.class);
                    formGalleryIntent.putExtra("FragmentToPlace", "FormGalleryFrag");
                    formGalleryIntent.putExtra("channelServerID", serverchannelId);
                    formGalleryIntent.putExtra("channelID", channelId);
                    formGalleryIntent.putExtra("channelName", channelname);
                    formGalleryIntent.putExtra("channelDesc", channelDesc);
                    formGalleryIntent.putExtra("openInbox", true);
                    startActivity(formGalleryIntent);
                    break;

                case 4:

                case 5:
                    ChannelDatabase database = new ChannelDatabase(getActivity());
                    Cursor threadCursor = database.getChannelThreads(channelId);
                    // Zero threads opens a new chat with pthreadid 0, one thread opens that
                    // thread's _id, and two or more open the thread list.
                    if (threadCursor.getCount() == 0) {

                        Intent intent = new Intent(getActivity(), KastChatActivity.class);
                        intent.putExtra("pthreadid", 0);
                        intent.putExtra("kastid", 0);
                        intent.putExtra("title", channelname);
                        intent.putExtra("channelid", channelId);
                        intent.putExtra("titlesub", channelhandle);
                        // Channel type 4 gives thread type 4; type 5 gives thread type 3.
                        if (channeltype == 4)
                            intent.putExtra("threadtype", 4);
                        else
                            intent.putExtra("threadtype", 3);
                        startActivityForResult(intent, 26);

                    } else {
                        if (threadCursor.getCount() == 1) {
                            threadCursor.moveToFirst();
                            Intent intent = new Intent(getActivity(), KastChatActivity.class);
                            intent.putExtra("pthreadid", threadCursor.getLong(threadCursor.getColumnIndex("_id")));
                            intent.putExtra("kastid", 0);
                            intent.putExtra("title", channelname);
                            intent.putExtra("channelid", channelId);
                            intent.putExtra("titlesub", channelhandle);

                            if (channeltype == 4)
                                intent.putExtra("threadtype", 4);
                            else
                                intent.putExtra("threadtype", 3);
                            startActivityForResult(intent, 26);
                        } else {
                            Intent intent = new Intent(getActivity(), ChatThreadList.class);
                            intent.putExtra("kastid", 0);
                            intent.putExtra("title", channelname);
                            intent.putExtra("channelid", channelId);
                            startActivityForResult(intent, 26);
                        }
                    }
                    threadCursor.close();
                    break;
                case 6:
                    Intent cabinetIntent;
                    // The string resource "0" selects the expandable cabinet view; any other value
                    // selects the list activity.
                    String oldCabinet = getActivity().getResources().getString(R.string.show_old_cabinet_UI);
                    if (oldCabinet.equals("0"))
                        cabinetIntent = new Intent(getActivity(), CabinetExpandableListView.class);
                    else
                        cabinetIntent = new Intent(getActivity(), CabinetListActivity.class);
                    cabinetIntent.putExtra("title", channelname);
                    cabinetIntent.putExtra("channelid", channelId);
                    cabinetIntent.putExtra("channelHandle", channelHandle);
                    startActivityForResult(cabinetIntent, 26);
                    break;
                case 7:

                    Intent directoryListIntent = new Intent(getActivity(),
                            DirectoryNewActivity.class);
                    directoryListIntent.putExtra("title", channelname);
                    directoryListIntent.putExtra("channelid", channelId);
                    directoryListIntent.putExtra("channelHandle", channelHandle);
                    directoryListIntent.putExtra("channelcategory", channelcategory);
                    directoryListIntent.putExtra("channelIconURL", channelIconURL);
                    directoryListIntent.putExtra("subscriberAuthType", subscriberAuthType);
                    directoryListIntent.putExtra("authorType", authorType);
                    directoryListIntent.putExtra("channelType", channeltype);
                    startActivityForResult(directoryListIntent, 26);
                    break;

                default:
                    break;
            }
        }
        // Closed on both the found and the not-found paths.
        cursor.close();
    }

    /**
     * Form-gallery channels (type 3) always pass. Other channels need a non-blank title, plus
     * either an attachment or non-blank content. Example: title " " fails; title "A" with no media
     * and content "" fails; title "A" with any mediaPath passes.
     */
    public boolean validateMessage(Bundle payload) {
        // Reads the channel id from the payload, not from the fields.
        long channelServerId = payload.getLong("serverChannelID");
        ChannelDatabase ad = new ChannelDatabase(requireContext());
        int channeltype = ad.getChannelType(channelServerId);
        if (channeltype != 3) {
            String msgTitle = payload.getString("msgTitle");
            // A missing "msgTitle" key would make trim throw, so payloads should come from
            // buildMessageBundle.
            if (msgTitle.trim().isEmpty()) {
                settings.showToast(getString(R.string.toast_blnkmsgtitle), Toast.LENGTH_LONG);
                hideKeyboard();
                return false;
            } else {
                // Any attachment path lets blank content through.
                if (mediaPath.isEmpty()) {
                    String content = payload.getString("msgContent");
                    if (content.trim().isEmpty()) {
                        settings.showToast(getString(R.string.toast_selectmedia), Toast.LENGTH_LONG);
                        hideKeyboard();
                        return false;
                    }
                }
            }

        }
        return true;
    }

    /**
     * Builds the payload that validateMessage and sendMessage read. The title is formName, the
     * attachment is mediaPath and mediaType, the channel identity comes from the fields, and the
     * other entries are fixed blanks or zeros.
     */
    public Bundle buildMessageBundle(String textmsg) {

        Bundle intentbundle = new Bundle();

        String msgTitle = formName;
        String description = textmsg;
        String sourceURL = "";
        String mobileNo = "";
        String callBackCC = "";
        String attachMent = mediaPath;
        // The attachment type is copied from the field at build time.
        int mediaType = this.mediaType;
        String locaLat = "";
        String locLong = "";
        intentbundle.putString("channelName", channelName);
        intentbundle.putString("channelHandle", "");
        intentbundle.putLong("serverChannelID", serverChannelId);
        intentbundle.putLong("channelID", channelLocalId);

        intentbundle.putString("channelcategory", "");
        intentbundle.putString("channelIconURL", "");
        intentbundle.putInt("subscriberAuthType", 0);
        intentbundle.putInt("authorType", 0);

        intentbundle.putString("msgTitle", msgTitle);
        intentbundle.putString("msgContent", description);
        intentbundle.putString("infoSourceURL", sourceURL);
        intentbundle.putString("callbackNo", mobileNo);
        intentbundle.putString("callbackcc", callBackCC);
        intentbundle.putString("selectedMediaFullPathName", attachMent);
        intentbundle.putInt("mediaType", mediaType);
        // Both location entries are always ""; form coordinates travel separately through formLat
        // and formLong.
        intentbundle.putString("locationLat", locaLat);
        intentbundle.putString("locationLong", locLong);
        intentbundle.putLong("formid", formId);
        intentbundle.putString("editorvalue", "");
        intentbundle.putString("editorEmail", "");
        intentbundle.putString("editorCC", "");
        intentbundle.putString("editorMobile", "");
        // editortype is 1 in this bundle, while sendMessage sends editortype 0.
        intentbundle.putInt("editortype", 1);

        return intentbundle;
    }


    /**
     * Sends the form as a channel message. Account status 0 shows the account message, or a
     * default denial, and stops. Otherwise the JSON command is built, wrapped and handed to
     * MediaUploadTask, which starts behind a non-cancelable dialog only when a device id is
     * present.
     */
    public void sendMessage(Bundle payload) {
        //Check status of User Account
        int accStatus = AppState.instance.session.accountStatus;
        if (accStatus == 0) {
            String authStr = AppState.instance.session.accountMessage;
            if (authStr == null || authStr.isEmpty()) {
                AppState.instance.session.showToast(getString(R.string.access_denied), Toast.LENGTH_SHORT);

            } else {
                AppState.instance.session.showToast(AppState.instance.session.accountMessage, Toast.LENGTH_SHORT);
            }
            return;
        }
        String deviceId = AppState.instance.session.deviceId;
        String channelID = Long.toString(serverChannelId);
        String mediaType = Integer.toString(payload.getInt("mediaType"));
        // The title is taken from formName, not from the payload's "msgTitle".
        String title = formName;




        JSONObject jobj = new JSONObject();
        File attachmentFile = null;
        // Upload media from local device; URL-sourced media is already remote.
        if (!mediaPath.startsWith("http"))
            if (!payload.getString("selectedMediaFullPathName").isEmpty())
                attachmentFile = new File(mediaPath);
        try {
            jobj.put("deviceid", deviceId);
            jobj.put("channelid", channelID);
            String compText = payload.getString("msgContent");
            // The body is passed through AppState.encodeMessage before it goes into "msgbody".
            compText = AppState.instance.encodeMessage(compText);
            String infoSrc = payload.getString("infoSourceURL");
            String callbackno = payload.getString("callbackNo");
            String callbackcc = payload.getString("callbackcc");
            String locationLat = payload.getString("locationLat");
            String locationLong = payload.getString("locationLong");

            jobj.put("msgtitle", title);
            jobj.put("msgbody", compText);

            jobj.put("creditsource", "");
            jobj.put("creditsourceurl", infoSrc);
            jobj.put("callbacknumber", callbackno);
            jobj.put("callbackcc", callbackcc);
            // lat and log come from the bundle, which buildMessageBundle always fills with "".
            jobj.put("lat", locationLat);
            jobj.put("log", locationLong);

            jobj.put("is_kastlater", 0);
            jobj.put("schedule_time", "");
            jobj.put("mediatype", mediaType);
            jobj.put("formid", payload.getLong("formid"));

            jobj.put("editorvalue", "");
            jobj.put("editortype", 0);

            // These carry the coordinates stored by saveWithLocation, or "" when none were stored.
            jobj.put("formlat", formLat);
            jobj.put("formlong", formLong);
            jobj.put("clsid", 0);
            jobj.put("stateid", 0);
            jobj.put("kastid", 0);
            jobj.put("createnew", 0);
            NetworkChecker session = AppState.instance.session;
            // The session is bound to the host activity before the upload is built.
            session.bindActivity(getActivity(), true);

            // The final body has the form
            // {"_mob_command":"ContentSendContentMessage","MobParam":{...}}.
            JSONObject jobjParam = new JSONObject();
            jobjParam.put("_mob_command", "ContentSendContentMessage");
            jobjParam.put("MobParam", jobj);

            // The task is built before the device id check, but it is started only inside the
            // check.
            uploader = new MediaUploadTask(context, false,
                    jobjParam.toString(), attachmentFile, new KastUploadCallback(this, session));
            if (deviceId != null) {
                // A new dialog is made for each send and cannot be cancelled by the user.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                uploader.start();
            } else {
                AppState.instance.session.showToast(getString(R.string.error_went_wrong), Toast.LENGTH_SHORT);
            }

        } catch (JSONException ex) {

            // A JSON failure sends nothing and shows no dialog.
            ex.printStackTrace();
        }
    }


    /**
     * Creates an empty file named JPEG_<millis>_<random digits>.jpeg in the app's external
     * pictures folder; createTempFile adds the random part. The file is what the camera writes
     * into.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "" + System.currentTimeMillis();
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the photo file for the camera result.
        cameraFilePath = image.getAbsolutePath();
        return image;
    }


    /**
     * Hides the keyboard, then asks for confirmation. Yes runs RestoreDialogListener with the
     * payload; No runs CancelDialogListener.
     */
    void confirmSubmit(final Bundle payload) {
        // hide keyboard
        final AlertDialog.Builder alertDialogBuilder;


        // Only a focused view has a window token to hide the keyboard from.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        alertDialogBuilder = new AlertDialog.Builder(context,
                R.style.MyAlertDialogStyle);
        alertDialogBuilder.setMessage("Are you sure you want to submit ?");

        // Setup "Submit" button
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes),
                new RestoreDialogListener(FormListFragment.this, payload));

        // Setup "Cancel" button
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no),
                new CancelDialogListener(FormListFragment.this));

        final AlertDialog ad = alertDialogBuilder.create();
        ad.show();

    }


    /*
    Location provider
     */


    private LatLng getCurrentLocation() {
        LatLng latLng = null;
        if (AppState.instance.isLocationEnabled(context)) {
            boolean isOffline = new NetworkChecker(context).isOffline();
            if (!isOffline) {
                LocationProvider lp = AppState.instance.locationProvider;
                if (lp != null) {
                    latLng = lp.getLastLocation();
                }
            }
        }
        return latLng;
    }


    /**
     * Compresses the video attachment and then continues the submit through VideoCompressListener
     * with the two flags. If the last size error was for the current output path, the error is
     * shown again and nothing is compressed. Example: after showMaxSizeError(videoOutputPath), a
     * second submit only repeats the toast until clearMedia resets videoOutputPath.
     */
    public void compressAndSubmit(final Boolean isEmergency, final Boolean isSchedule) {
        if (!lastCompressedSource.isEmpty() && lastCompressedSource.equals(videoOutputPath)) {
            // user got already error message for size bigger than user max limit.
            // to avoid trigger multiple message we have skip further processing.
            // user must select another video to resume.
            showMaxSizeError(videoOutputPath);
        } else {


            // A new output file under the app's files directory, LK/<millis>.mp4, is chosen for
            // each attempt.
            videoOutputPath = requireContext().getApplicationContext().getFilesDir() + "/LK/" + System.currentTimeMillis() + ".mp4";

            // compressEnabled is passed on as is; the listener receives the emergency and schedule
            // flags.
            VideoCompressor.compress(mediaPath, videoOutputPath, compressEnabled,
                    new VideoCompressListener(this, isEmergency, isSchedule));
        }
    }

    /**
     * The limit in the message is the fixed text "16Mb". The path is recorded so compressAndSubmit
     * can tell that this output was already rejected.
     */
    public void showMaxSizeError(String filePath) {
        String custom = getString(R.string.toast_maxsize) + " " + "16Mb";
        AppState.instance.session.showToast(custom, Toast.LENGTH_LONG);
        lastCompressedSource = filePath;
    }


    /**
     * Hides the viewer for the current attachment type, brings back the media buttons, and resets
     * mediaPath to "" and mediaType to 0. With type 0, only the info row is hidden.
     */
    final void clearMedia() {
        switch (mediaType) {
            case 1:
                rootView.findViewById(R.id.image_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                break;

            case 2:
                rootView.findViewById(R.id.video_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                // Clearing the output path lets the next compressAndSubmit start a new compression
                // instead of repeating the size error.
                if (!videoOutputPath.isEmpty()) {
                    videoOutputPath = "";
                }
                // The static player is released so the cleared video stops using it.
                if (com.telbeto.edusports.views.VideoPlayerHolder.player != null) {
                    com.telbeto.edusports.views.VideoPlayerHolder.instance.release();
                }
                break;

            case 3:
                rootView.findViewById(R.id.audio_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                if (com.telbeto.edusports.views.AudioPlayer2.player != null) {
                    com.telbeto.edusports.views.AudioPlayer2.instance.release();
                }
                break;
            // Documents use type 5; there is no case for 4.
            case 5:
                rootView.findViewById(R.id.pdf_player).setVisibility(View.GONE);
                rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.VISIBLE);
                break;
        }

        // Always hidden, whatever the type, before the fields are reset.
        rootView.findViewById(R.id.mediainfo).setVisibility(View.GONE);
        mediaPath = "";
        mediaType = 0;
    }


    /**
     * Uses integer division, so sizes round down. Examples: 0 gives "unknown", 1 to 1024 bytes
     * give "1 Kb", 500,000 gives "488 Kb", 1,048,576 gives "1 Mb" and 5,000,000 gives "4 Mb".
     */
    public String formatFileSize(long fileSize) {
        String formatFileSize;
        if (fileSize > 1024) {
            // The cast applies to fileSize before the division.
            int fileSizeInKB = (int) fileSize / 1024;
            if (fileSizeInKB >= 1024) {
                int fileSizeInMB = fileSizeInKB / 1024;
                formatFileSize = fileSizeInMB + " Mb";
            } else {
                formatFileSize = fileSizeInKB + " Kb";

            }
        } else {
            if (fileSize == 0) {
                formatFileSize = "unknown";
            } else {
                formatFileSize = "1 Kb";
            }

        }
        return formatFileSize;

    }


    /**
     * Crops an image into files/LK/imageprocesser/<millis>.jpeg. mkdir creates only one level, so
     * LK must be created before imageprocesser. The source is compressed first (flag false), and
     * the crop activity is started with the library's crop request code.
     */
    private void startCrop(Uri sourceUri) {
        File mediadir = new File(requireContext().getFilesDir() + "/LK");
        if (!mediadir.exists()) {
            mediadir.mkdir();
        }
        File imagedir = new File(requireContext().getFilesDir() + "/LK/imageprocesser");
        if (!imagedir.exists()) {
            imagedir.mkdir();
        }
        final String destinationFileName = Long.toString
                (System.currentTimeMillis()) + ".jpeg";

        Uri destinationUri = Uri.fromFile(
                new File(requireContext().getFilesDir() + "/LK/imageprocesser",
                        destinationFileName));
        ChatMessageSender imageUtil = new ChatMessageSender(requireContext());
        // The crop runs on the compressed copy, not on the picked image.
        sourceUri = imageUtil.compressImage(sourceUri, false);

        startActivityForResult(Crop.of(sourceUri, destinationUri).getIntent(requireContext()), Crop.REQUEST_CROP);

    }

    /**
     * On success, rebuilds the local path from the part after "/LK/imageprocesser/" in the output
     * URI. It then swaps the image, sets mediaPath and updates the size label. Example: output
     * ending "/LK/imageprocesser/123.jpeg" gives the name "123.jpeg" under this app's files
     * directory.
     */
    private void onCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            String uriSte = Crop.getOutput(result).toString();
            String[] splitArray = uriSte.split("/LK/imageprocesser/");
            String imagename = splitArray[splitArray.length - 1];
            String filePath = requireContext().getFilesDir() + "/LK/imageprocesser/" + imagename;
            imagePlayer.setImage(filePath, false, "");
            mediaPath = filePath;
            File imageFile = new File(mediaPath);
            ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(imageFile.length()));
        } else if (resultCode == Crop.RESULT_ERROR) {
            // The crop library's error message is shown as a toast.
            Toast.makeText(requireContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        // Hide keyboard
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


    }

    /**
     * Passed back unchanged with the scan result in onActivityResult under 401.
     */
    String scanFieldName = "", scanFieldValue = "";

    /**
     * Launches {@link ScannerActivity}; the scanned value is handed to the form
     * view in onActivityResult.
     */
    final void startScanner() {
        // The result comes back under 401 and is the only code handled whatever the result code
        // is.
        startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 401);
    }

    /** Open the in-app {@link AudioRecordActivity}; user records, saves, and is
     *  returned to the form with the recorded path as the current media. */
    public void startAudioRecord() {
        startActivityForResult(new Intent(requireContext(), AudioRecordActivity.class), 1044);
    }
    /**
     * Picks from the media store audio collection; the result (1020) goes through
     * handleEditorResult to AudioEditorActivity.
     */
    private void pickAudio() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                1020);
    }

    /**
     * Output file of the current compression; "" when none.
     */
    String videoOutputPath = "";
    /**
     * Output path last rejected by showMaxSizeError; compressAndSubmit compares it with
     * videoOutputPath.
     */
    String lastCompressedSource = "";

    /**
     * Passed with editorValue to setEditorValue when an editor result (1022) arrives.
     */
    int editorType = 0;

    /**
     * Takes a photo for a form field: same setup as the attach-camera button, but under 1017, so
     * the photo goes to ImageEditorActivity instead of becoming the attachment.
     */
    final void launchCamera() {
        Intent i_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (i_camera.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            if (photoFile != null) {
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.telbeto.edusports.fileprovider", photoFile);
                i_camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(i_camera, 1017);
            }
        }
    }

    /**
     * The chosen document returns as 1019 and goes to PDFEditorActivity.
     */
    private void launchDocBrowser() {
        Intent intent = new Intent(getActivity(), DocBrowserActivity.class);
        startActivityForResult(intent, 1019);
    }

    /**
     * Form-field image pick; 1018 sends the image to ImageEditorActivity.
     */
    final void pickImage() {
        startActivityForResult(new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1018);
    }

    /**
     * Form-field video pick without a chooser; 1021 sends the video to VideoEditorActivity.
     */
    private void pickVideo() {
        Intent videoIntent = new Intent();
        videoIntent.setType("video/*");
        videoIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(videoIntent, 1021);
    }

    /** Opens the picker for a form media field: 1 = image, 2 = video, 3 = audio, 4 = document. */
    void onMediaOptionSelected(int mediaOption, int photoSource) {
        switch (mediaOption) {
            case 1:
                if (photoSource == 0) {
                    showPhotoOptions();
                } else {
                    // Cleared so that a permission grant calls launchCamera (1017) instead of
                    // replaying the attach button.
                    cameraPending = false;
                    // Without permission, the camera starts later from onRequestPermissionsResult.
                    if (checkPermission(105)) {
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
                launchDocBrowser();
                break;
            default:
                break;
        }
    }

    /**
     * Passed to setEditorValue along with editorType when a 1022 result arrives.
     */
    String editorValue = "";
    int editorFlags = 0;

    /**
     * Every picker result is routed into an editor activity that returns as 1022. That result
     * writes its "url" extra into the form field; a picked document (1019) goes to PDFEditorActivity.
     */
    private void handleEditorResult(int requestCode, int resultCode, Intent data) {

        // Anything but RESULT_OK is ignored. formId and channelId are copied from the fields and
        // sent to each editor.
        if (resultCode == Activity.RESULT_OK) {
            long formId = this.formId;
            long channelId = this.channelServerId;
            switch (requestCode) {
                case 1022:
                    // An empty "url" writes nothing. Exceptions here, such as a missing extra, are
                    // caught by the try in onActivityResult.
                    String value = data.getStringExtra("url");
                    if (!value.isEmpty())
                        formView.setEditorValue(value, editorType, editorValue);
                    break;
                case 1021:
                    // The picked video's URI is turned into a file path before the editor receives
                    // it.
                    String videoPath = getVideoPath(data.getData());
                    Intent videointent = new Intent(
                            getActivity(),
                            VideoEditorActivity.class);
                    videointent.putExtra("selectedmedia", videoPath);
                    videointent.putExtra("formId", formId);
                    videointent.putExtra("channelId", channelId);
                    // Every editor is started with uploadtype 3 and the session device id.
                    videointent.putExtra("uploadtype", 3);
                    videointent.putExtra("deviceId", settings.deviceId);
                    startActivityForResult(videointent, 1022);
                    break;
                case 1019:
                    Intent docIntent = new Intent(getActivity(), PDFEditorActivity.class);
                    // The document's URI path is passed as it is, as in onPdfPicked.
                    docIntent.putExtra("selectedmedia", data.getData().getPath());
                    docIntent.putExtra("formId", formId);
                    docIntent.putExtra("channelId", channelId);
                    docIntent.putExtra("uploadtype", 3);
                    docIntent.putExtra("deviceId", settings.deviceId);
                    startActivityForResult(docIntent, 1022);
                    break;
                case 1017:
                    Intent intent = new Intent(
                            getActivity(),
                            ImageEditorActivity.class);
                    // The camera photo is found through cameraFilePath, because the result intent
                    // carries no path.
                    intent.putExtra("selectedmedia", cameraFilePath);
                    intent.putExtra("formId", formId);
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("uploadtype", 3);
                    intent.putExtra("deviceId", settings.deviceId);
                    startActivityForResult(intent, 1022);
                    break;
                case 1020:
                    Uri selectedAudio = data.getData();

                    // Without a path from the resolver, the raw URI path is used as the file path.
                    String filePath = new ContentUriResolver(getActivity()).dataPath(selectedAudio);
                    // Example: a URI the resolver cannot map gives "", and then the URI's own path
                    // is used.
                    if (filePath.isEmpty())
                        filePath = selectedAudio.getPath();


                    Intent audioInt;
                    audioInt = new Intent(
                            getActivity(),
                            AudioEditorActivity.class);
                    audioInt.putExtra("selectedmedia", filePath);
                    audioInt.putExtra("formId", formId);
                    audioInt.putExtra("channelId", channelId);
                    audioInt.putExtra("uploadtype", 3);
                    audioInt.putExtra("deviceId", settings.deviceId);
                    startActivityForResult(audioInt, 1022);
                    break;
                case 1018:

                    Uri imageUri = data.getData();
                    String finalpath = new ContentUriResolver(getActivity()).dataPath(imageUri);
                    // Same fallback as for audio: an empty resolver result falls back to the URI
                    // path.
                    if (finalpath.isEmpty())
                        finalpath = imageUri.getPath();
                    Intent imageInt;
                    imageInt = new Intent(
                            getActivity(),
                            ImageEditorActivity.class);
                    imageInt.putExtra("selectedmedia", finalpath);
                    imageInt.putExtra("formId", formId);
                    imageInt.putExtra("channelId", channelId);
                    imageInt.putExtra("uploadtype", 3);
                    imageInt.putExtra("deviceId", settings.deviceId);
                    startActivityForResult(imageInt, 1022);
                    break;
            }
        }

    }

    /**
     * Deletes the files directly inside LK/imageprocesser; the folder itself stays.
     */
    public void clearTempImages() {
        File imageRemoveDir = new File(requireContext().getApplicationContext().getFilesDir() + "/LK/imageprocesser");
        if (imageRemoveDir.exists()) {
            String[] imageslist = imageRemoveDir.list();
            for (String image : imageslist) {
                File remImage = new File(imageRemoveDir, image);
                remImage.delete();
            }
        }
    }

    /**
     * Request 401 is handled on any result code. Other codes are handled only on RESULT_OK,
     * through two switches: the first sets the message attachment or runs the crop steps, and the
     * second passes form-field codes 1017 to 1022 to handleEditorResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text comes from "rawvalue" and its format from "valueformat", with 0
                // when absent.
                String code = data.getStringExtra("rawvalue");
                int codeFormat = data.getIntExtra("valueformat", 0);
                // The format number is sent on as a string together with the stored field name and
                // value.
                formView.setScanResult(scanFieldName,
                        scanFieldValue, String.valueOf(codeFormat), code);

            } else {
                AppState.instance.session.showToast("Unable to scan", Toast.LENGTH_SHORT);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // Code 4: a returned URI is resolved through the media store path column. Without
                // a URI, the "data" thumbnail bitmap is saved as a PNG and becomes the attachment.
                case 4:
                    if (data != null) {
                        Uri sourceUri = data.getData();
                        if (sourceUri != null) {
                            // The resolved path replaces the shown image and mediaPath, and the
                            // size label is refreshed from it.
                            String absolutePath = getPathFromUri(sourceUri);
                            imagePlayer.setImage(absolutePath, false, "");
                            mediaPath = absolutePath;
                            File imageFile = new File(mediaPath);
                            ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(imageFile.length()));
                        } else {
                            Bundle extras = data.getExtras();
                            Bitmap thumbnailBitmap = (Bitmap) extras.getParcelable("data");
                            // mkdir creates only the last folder, so this relies on LK already
                            // existing.
                            File rootrepo = new File(requireContext().getApplicationContext().getFilesDir() + "/LK/imageprocesser");

                            if (!rootrepo.exists()) {
                                rootrepo.mkdir();
                            }
                            String imagePath = requireContext().getApplicationContext().getFilesDir() + "/LK/imageprocesser";
                            // Named by the current milliseconds with a .png extension.
                            String imagename = System.currentTimeMillis() + ".png";
                            String pngPath = imagePath + "/" + imagename;
                            FileOutputStream out = null;

                            try {
                                out = new FileOutputStream(pngPath);
                                // PNG is lossless, so the quality value 100 does not change the
                                // output.
                                thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                imagePlayer.setImage(pngPath, true, imagename);
                                mediaPath = pngPath;
                                // Every other file in the folder is deleted, so only the new
                                // thumbnail remains there.
                                File[] imageslist = rootrepo.listFiles();
                                for (File file : imageslist) {
                                    if (!file.getName().equals(imagename)) {
                                        file.delete();
                                    }
                                }
                                File imageFile = new File(mediaPath);
                                ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(imageFile.length()));

                            } catch (Exception e) {
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                        // The bitmap is recycled only when the stream was opened.
                                        thumbnailBitmap.recycle();
                                    }
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                    break;
                // The recorder returns the saved file path in "result", which becomes the audio
                // attachment (type 3).
                case 1044: {
                    // AudioRecordActivity returns the saved path; load it into the player.
                    String path = data.getStringExtra("result");
                    // The player is made visible and the media buttons hidden before playback
                    // starts.
                    rootView.findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    mediaPath = path;
                    mediaType = 3;
                    playAudio(mediaPath);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File imageFile = new File(mediaPath);
                    ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(imageFile.length()));
                    break;
                }

                // onGalleryImage must run before the size label, because it sets the mediaPath the
                // label reads. The same order holds for 1015, 1013, 1011 and 1014.
                case 1012:
                    rootView.findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    onGalleryImage(data);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File imageFile = new File(mediaPath);
                    ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(imageFile.length()));
                    break;
                // The photo was already written to cameraFilePath by the camera app.
                case 1015:
                    rootView.findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    onCameraCaptured(data);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File file = new File(mediaPath);
                    ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(file.length()));
                    break;
                case 1013:
                    rootView.findViewById(R.id.audio_player).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    onAudioPicked(data);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File audiofile = new File(mediaPath);
                    ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(audiofile.length()));
                    break;
                case 1011:
                    rootView.findViewById(R.id.pdf_player).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    onPdfPicked(data);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File pdfFile = new File(mediaPath);
                    ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(pdfFile.length()));
                    break;
                case 1014:
                    rootView.findViewById(R.id.video_player).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newk_mediabtnparent).setVisibility(View.GONE);
                    onVideoPicked(data);
                    rootView.findViewById(R.id.mediainfo).setVisibility(View.VISIBLE);
                    File videoFile = new File(mediaPath);
                    ((TextView) rootView.findViewById(R.id.newk_mediasizeinfo)).setText(formatFileSize(videoFile.length()));
                    break;
                // Crop result: success or error handling is in onCropResult.
                case 6709:
                    onCropResult(resultCode, data);
                    break;
                // Starts cropping the image URI returned under this code.
                case 9162:
                    startCrop(data.getData());
                    break;
                default:
                    break;


            }
            // Runs after the first switch; codes 1017 to 1022 match nothing there and are handled
            // only here.
            switch (requestCode) {
                case 1017:
                case 1018:
                case 1019:
                case 1020:
                case 1021:
                case 1022:
                    try {
                        // Exceptions from the editor routing are swallowed, so a bad result leaves
                        // the form unchanged.
                        handleEditorResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }


        }
    }

    /**
     * Looks up the media store path column for the URI and returns the value from its first row.
     * The cursor is closed in the finally block, even when reading throws.
     */
    private String getPathFromUri(Uri uri) {
        Uri projection = uri;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = requireContext().getContentResolver().query(projection,
                filePathColumn, null, null, null);
        try {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Both start as "" and are the session arguments submitWithLocation passes to
     * submitFormLocation.
     */
    String sessionId = "", sessionToken = "";

}
