/*
 * Dialog fragment that shows a fill-in form loaded by its handle and gathers field values, scan
 * results, locations and media for it. showForForm must run first: it stores the handle, form and
 * channel ids and the host callback, which onCreateView then uses to load the form and wire its
 * buttons. Media fields use a two-step result chain: a picker returns under codes 1017–1021,
 * handleMediaResult passes the file path to an editor activity started for 1022, and that editor's
 * url is written into the form. A local broadcast receiver for location updates lives from
 * onCreate to onDestroy, and per-field values persist in a private preferences file.
 */
package app.intro.form;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.AudioEditorActivity;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.ComposeMessageActivity;
import com.telbeto.edusports.activities.DirectoryActivity;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.DocBrowserActivity;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.ImageEditorActivity;
import com.telbeto.edusports.activities.PDFEditorActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.VideoEditorActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.AppState;
import com.telbeto.edusports.utils.ImageEncoder;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.FormView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroFormDialog extends DialogFragment {
    /**
     * Handle of the form to load. onCreateView reads it, so it must be set, normally by
     * showForForm, before the dialog is shown.
     */
    String formHandle;
    /**
     * formKey and formValue are sent back to the form with each scan result (request 401); both
     * start empty.
     */
    String formKey = "";
    String formValue = "";
    Context context;
    ProgressDialog progressDialog;
    /**
     * formId and channelId are copied into every editor launch to tie edited media to this form
     * and channel; they stay 0 until showForForm sets them.
     */
    long formId = 0L;
    long channelId = 0L;
    /**
     * mediaType and mediaCaption go to the form together with the editor's url when request 1022
     * returns; the defaults are 0 and empty.
     */
    int mediaType = 0;
    String mediaCaption = "";
    FormView form;
    /**
     * Fetched again from the private IntroFormDialog preferences file on each use rather than
     * cached once.
     */
    SharedPreferences prefs;
    /**
     * Bound to the main looper in onAttach.
     */
    Handler mainHandler;
    boolean scanning = false;
    String pendingValue = "";
    String pendingTitle = "";
    /**
     * Created with the fragment; it only receives LOCATION_UPDATE broadcasts while registered,
     * between onCreate and onDestroy.
     */
    BroadcastReceiver locationReceiver = new LocationReceiver(this);
    /**
     * Host callback set by showForForm; it can be null, and ExpandClickListener checks for that
     * before calling it.
     */
    IntroFormCallback callback;

    /**
     * Opens a generic content picker restricted to video types; the result returns under 1021 and
     * is routed to the video editor.
     */
    void openVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        this.startActivityForResult(intent, 1021);
    }

    /**
     * Three-item chooser. PhotoChoiceListener matches the chosen item by its exact text, so
     * renaming a label here breaks the camera or gallery action unless the listener's strings
     * change too.
     */
    void showPhotoOptions() {
        CharSequence[] options = new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.MyAlertDialogStyle);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new PhotoChoiceListener(this, options));
        builder.show();
    }


    /**
     * Two separate checks: 401 carries a barcode-style scan result, and the six media codes
     * 1017–1022 all go to handleMediaResult, which itself requires RESULT_OK and non-null data.
     * Other request codes, such as 24 and 26 used below, are not acted on here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 401) {
            // -1 is Activity.RESULT_OK; any other result code, including a cancelled scan, shows a
            // short toast instead.
            if (resultCode == -1) {
                String contents = data.getStringExtra("rawvalue");
                int format = data.getIntExtra("valueformat", 0);
                // The format int is turned into a string for the form; a missing extra gives 0,
                // which arrives as "0".
                form.setScanResult(this.formKey, this.formValue, String.valueOf(format), contents);
            } else {
                AppState.instance.commonUtils.showToast("Unable to scan", 0);
            }
        }

        if (requestCode == 1017 || requestCode == 1018 || requestCode == 1021 || requestCode == 1020 || requestCode == 1019 || requestCode == 1022) {
            this.handleMediaResult(requestCode, resultCode, data);
        }

    }

    /**
     * Keeps the attached context for building intents and alert dialogs, which the pickers and
     * SubmitConfirmListener read through the context field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity's LocalBroadcastManager; onDestroy unregisters from the same
        // manager, so these two calls must stay paired.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.locationReceiver, new IntentFilter("LOCATION_UPDATE"));
        (new Handler()).postDelayed(new CreateDelayedTask(this), 1000L);
    }


    /**
     * Inflates the layout, loads the form by formHandle in view mode and wires the buttons: submit
     * asks for confirmation, cancel just closes, and expand calls the callback's onDismiss and
     * then closes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        (new Handler()).postDelayed(new ViewDelayedTask(this), 1000L);
        View inflatedView = inflater.inflate(R.layout.intro_from_dialog, container, false);
        this.form = (FormView)inflatedView.findViewById(R.id.introForm);
        // The form reports field events back through FormCallbackListener, which also receives the
        // inflated root view.
        this.form.setCallBack(new FormCallbackListener(this, inflatedView));
        // Set before loadForm so the form is loaded with editing turned off.
        this.form.editMode = false;
        this.form.loadForm(this.formHandle, false);
        inflatedView.findViewById(R.id.submit_btn).setOnClickListener(new SubmitConfirmListener(this));
        inflatedView.findViewById(R.id.cancel_btn).setOnClickListener(new CancelClickListener(this));
        // getDialog() is non-null here because the fragment is shown as a dialog through show().
        this.getDialog().setTitle(R.string.fill_intro);
        inflatedView.findViewById(R.id.expand_btn).setOnClickListener(new ExpandClickListener(this));
        return inflatedView;
    }

    /**
     * Pairs with the registration in onCreate. Unregistering stops location broadcasts from
     * reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.locationReceiver);
    }

    /**
     * Returns null unless location access is granted, the NetworkChecker does not report disabled,
     * and AppState has a location provider; otherwise it returns the provider's current LatLng.
     */
    LatLng getLastLocation() {
        return AppState.instance.hasLocationAccess(this.getContext()) && !(new NetworkChecker(this.getContext())).isDisabled() && AppState.instance.locationProvider != null ? AppState.instance.locationProvider.getLatLng() : null;
    }

    void openAudioPicker() {
        // Picks from the shared audio media store; the result returns under 1020 for the audio
        // editor.
        Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(pickIntent, 1020);
    }

    void openCamera() {
        // Without an output URI the camera returns only a thumbnail bitmap in the data extra,
        // which handleMediaResult saves to a file under 1017.
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        this.startActivityForResult(cameraIntent, 1017);
    }

    void openDocumentBrowser() {
        // The app's own document browser; its result returns under 1019 and goes to the PDF
        // editor.
        Intent browserIntent = new Intent(this.context, DocBrowserActivity.class);
        this.startActivityForResult(browserIntent, 1019);
    }

    void openImageGallery() {
        // Picks from the shared image media store; the result returns under 1018.
        Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(galleryIntent, 1018);
    }

    /**
     * Packs the coordinate strings into JSON under the keys lat and long, hands the result to the
     * form for the given field and handle, then closes the progress dialog if it is showing.
     */
    void submitLocation(String formId, String handle, String lat, String lng) {
        JSONObject locationJson = new JSONObject();
        String locationData = "";

        try {
            locationJson.put("lat", lat);
            locationJson.put("long", lng);
            locationData = String.valueOf(locationJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.form.setLocationValue(formId, locationData, handle);
        // The progress dialog may not have been created, so both null and showing are checked
        // before dismissing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Entry point for callers: it stores the callback, form handle and ids, then shows the
     * fragment under the given tag. The fields must be set before show() because onCreateView
     * reads formHandle.
     */
    public void showForForm(FragmentManager fragmentManager, String fromAja, String formHandle, long formId, long ChannelId, IntroFormCallback callback) {
        this.callback = callback;
        this.formHandle = formHandle;
        this.formId = formId;
        this.channelId = ChannelId;
        super.show(fragmentManager, fromAja);
    }

    /**
     * A picker result (1017–1021) is turned into a file path and passed to the matching editor
     * activity, with formId, channelId, upload type 3 and the device id, started for 1022. The
     * 1022 result's url extra is then written into the form. Nothing happens unless resultCode is
     * RESULT_OK and data is non-null.
     */
    private void handleMediaResult(int requestCode, int resultCode, Intent data) {
        Intent rootNav;
        // Local copy of the field, put into every editor intent below.
        long channelId = this.channelId;
        if (resultCode == -1 && data != null) {
            String filePath;
            ImageEncoder imageEncoder;
            Uri selectedUri;
            String selectedPath;
            switch (requestCode) {
                case 1017:
                    // The camera thumbnail is written to a file by ImageEncoder because the editor
                    // is given a path, not a bitmap.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    imageEncoder = new ImageEncoder(this.context);
                    filePath = imageEncoder.saveBitmap(bitmap);
                    rootNav = new Intent(this.context, ImageEditorActivity.class);
                    rootNav.putExtra("selectedmedia", filePath);
                    rootNav.putExtra("formId", this.formId);
                    rootNav.putExtra("channelId", channelId);
                    rootNav.putExtra("uploadtype", 3);
                    rootNav.putExtra("deviceId", AppState.instance.commonUtils.deviceId);
                    this.startActivityForResult(rootNav, 1022);
                    break;
                case 1018:
                    if (Build.VERSION.SDK_INT >= 10) {
                        selectedUri = data.getData();
                        // Queries the media provider for the _data column, which holds the picked
                        // item's file path. If the query yields no cursor, the URI's own path is
                        // used instead.
                        String[] filePath_ = new String[]{"_data"};
                        Cursor cursor = this.context.getContentResolver().query(selectedUri, filePath_, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePath_[0]);
                            selectedPath = cursor.getString(columnIndex);
                            cursor.close();
                        } else {
                            selectedPath = selectedUri.getPath();
                        }

                        rootNav = new Intent(this.context, ImageEditorActivity.class);
                        rootNav.putExtra("selectedmedia", selectedPath);
                        rootNav.putExtra("formId", this.formId);
                        rootNav.putExtra("channelId", channelId);
                        rootNav.putExtra("uploadtype", 3);
                        rootNav.putExtra("deviceId", AppState.instance.commonUtils.deviceId);
                        this.startActivityForResult(rootNav, 1022);
                    } else {
                        selectedUri = data.getData();
                        String[] filePath_ = new String[]{"_data"};
                        Cursor cursor = this.context.getContentResolver().query(selectedUri, filePath_, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePath_[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            filePath = picturePath;
                        } else {
                            filePath = selectedUri.getPath();
                        }

                        rootNav = new Intent(this.context, ImageEditorActivity.class);
                        rootNav.putExtra("selectedmedia", filePath);
                        rootNav.putExtra("formId", this.formId);
                        rootNav.putExtra("channelId", channelId);
                        rootNav.putExtra("uploadtype", 3);
                        rootNav.putExtra("deviceId", AppState.instance.commonUtils.deviceId);
                        this.startActivityForResult(rootNav, 1022);
                    }
                    break;
                case 1019:
                    // A document from the browser: its file path goes to the document editor.
                    rootNav = new Intent(this.context, PDFEditorActivity.class);
                    rootNav.putExtra("selectedmedia", data.getData().getPath());
                    rootNav.putExtra("formId", this.formId);
                    rootNav.putExtra("channelId", channelId);
                    rootNav.putExtra("uploadtype", 3);
                    rootNav.putExtra("deviceId", AppState.instance.commonUtils.deviceId);
                    this.startActivityForResult(rootNav, 1022);
                    break;
                case 1020:
                    // Same _data lookup as the gallery case, with the URI path as the fallback
                    // when there is no cursor.
                    selectedUri = data.getData();
                    String[] filePath_ = new String[]{"_data"};
                    Cursor cursor = this.context.getContentResolver().query(selectedUri, filePath_, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String name = cursor.getString(cursor.getColumnIndex(filePath_[0]));
                        cursor.close();
                        filePath = name;
                    } else {
                        filePath = selectedUri.getPath();
                    }

                    rootNav = new Intent(this.context, AudioEditorActivity.class);
                    rootNav.putExtra("selectedmedia", filePath);
                    rootNav.putExtra("formId", this.formId);
                    rootNav.putExtra("channelId", channelId);
                    rootNav.putExtra("uploadtype", 3);
                    rootNav.putExtra("deviceId", AppState.instance.commonUtils.deviceId);
                    this.startActivityForResult(rootNav, 1022);
                    break;
                case 1021:
                    selectedUri = data.getData();
                    (new String[1])[0] = "_data";
                    // The video path is resolved through VideoPathResolver rather than a direct
                    // _data query.
                    selectedPath = this.getVideoPath(selectedUri);
                    rootNav = new Intent(this.context, VideoEditorActivity.class);
                    rootNav.putExtra("selectedmedia", selectedPath);
                    rootNav.putExtra("formId", this.formId);
                    rootNav.putExtra("channelId", channelId);
                    rootNav.putExtra("uploadtype", 3);
                    rootNav.putExtra("deviceId", AppState.instance.commonUtils.deviceId);
                    this.startActivityForResult(rootNav, 1022);
                    break;
                case 1022:
                    // The editor's result url, together with the current mediaType and
                    // mediaCaption, becomes the form's media value.
                    selectedPath = data.getStringExtra("url");
                    this.form.setMediaValue(selectedPath, this.mediaType, this.mediaCaption);
            }
        }

    }

    /**
     * Opens the given kast in KastActivity, marked as requested from chat, for result code 24.
     */
    public void openKast(long kastID, long channelID) {
        Intent i = new Intent(this.context, KastActivity.class);
        i.putExtra("kastID", kastID);
        i.putExtra("channelID", channelID);
        i.putExtra("requestFrom", "Chat");
        this.startActivityForResult(i, 24);
    }


    /**
     * Loads the local channel row and routes on ChannelType: types 1–2 open the kast inbox and
     * type 3 the form gallery (on the gallery home when AppSettings.appMode is 8, otherwise on the
     * regular home); types 4–5 open a chat; type 6 a cabinet; type 7 a directory. Other types, or
     * a missing row, open nothing, and the cursor is closed in every case.
     */
    public void openChannel(long channelId, long serverChannelId, String channelName) {
        Intent chatThreadList;
        Cursor channelCurser = (new ChannelDatabase(AppState.instance)).getChannel(channelId);
        if (channelCurser.moveToFirst()) {
            int channelType = channelCurser.getInt(channelCurser.getColumnIndex("ChannelType"));
            // channelCategory holds the AccountHandle column and is used as the chat subtitle;
            // channelcategory holds the ChannelCategory column.
            String channelCategory = channelCurser.getString(channelCurser.getColumnIndex("AccountHandle"));
            String channelHandle = channelCurser.getString(channelCurser.getColumnIndex("ChannelHandle"));
            String channelcategory = channelCurser.getString(channelCurser.getColumnIndex("ChannelCategory"));
            String channelimage = channelCurser.getString(channelCurser.getColumnIndex("ChannelLogo"));
            String channelDesc = channelCurser.getString(channelCurser.getColumnIndex("ChannelDesc"));
            int subscriberAuthType = channelCurser.getInt(channelCurser.getColumnIndex("SubscriberAuthorType"));
            int authorType = channelCurser.getInt(channelCurser.getColumnIndex("AuthorType"));
            Intent i;
            switch (channelType) {
                case 1:
                case 2:
                    if (AppSettings.appMode != 8) {
                        i = new Intent(this.context, HomeActivity.class);
                    } else {
                        i = new Intent(this.context, GalleryHomeActivity.class);
                    }
                    i.putExtra("FragmentToPlace", "KastInbox");
                    i.putExtra("channelServerID", serverChannelId);
                    i.putExtra("channelID", channelId);
                    i.putExtra("channelName", channelName);
                    i.putExtra("channelDesc", channelDesc);
                    i.putExtra("openInbox", true);
                    this.startActivity(i);
                    break;
                case 3:
                    if (AppSettings.appMode != 8) {
                        i = new Intent(this.context, HomeActivity.class);
                    } else {
                        i = new Intent(this.context, GalleryHomeActivity.class);
                    }

                    i.putExtra("FragmentToPlace", "FormGalleryFrag");
                    i.putExtra("channelServerID", serverChannelId);
                    i.putExtra("channelID", channelId);
                    i.putExtra("channelName", channelName);
                    i.putExtra("channelDesc", channelDesc);
                    i.putExtra("openInbox", true);
                    this.startActivity(i);
                    break;
                case 4:
                case 5:
                    Cursor chatCounter = (new ChannelDatabase(this.context)).getChatThreads(channelId);
                    // The thread count picks the screen: zero starts a new chat with pthreadid 0,
                    // exactly one opens that thread by its _id, and more than one shows the thread
                    // list.
                    if (chatCounter.getCount() == 0) {
                        i = new Intent(this.context, KastChatActivity.class);
                        i.putExtra("pthreadid", 0);
                        i.putExtra("kastid", 0);
                        i.putExtra("title", channelName);
                        i.putExtra("channelid", channelId);
                        i.putExtra("titlesub", channelCategory);
                        // Channel type 4 gives threadtype 4 and type 5 gives threadtype 3.
                        if (channelType == 4) {
                            i.putExtra("threadtype", 4);
                        } else {
                            i.putExtra("threadtype", 3);
                        }
                        this.startActivityForResult(i, 26);
                    } else {
                        if (chatCounter.getCount() == 1) {
                            chatCounter.moveToFirst();
                            i = new Intent(this.context, KastChatActivity.class);
                            i.putExtra("pthreadid", chatCounter.getLong(chatCounter.getColumnIndex("_id")));
                            i.putExtra("kastid", 0);
                            i.putExtra("title", channelName);
                            i.putExtra("channelid", channelId);
                            i.putExtra("titlesub", channelCategory);
                            if (channelType == 4) {
                                i.putExtra("threadtype", 4);
                            } else {
                                i.putExtra("threadtype", 3);
                            }

                            this.startActivityForResult(i, 26);
                        } else {
                            chatThreadList = new Intent(this.context, ChatThreadList.class);
                            chatThreadList.putExtra("kastid", 0);
                            chatThreadList.putExtra("title", channelName);
                            chatThreadList.putExtra("channelid", channelId);
                            this.startActivityForResult(chatThreadList, 26);
                        }
                    }

                    // Closed after whichever branch ran, before leaving the switch.
                    chatCounter.close();
                    break;
                case 6:
                    // A resource flag of "0" selects the expandable cabinet view; any other value
                    // selects the list activity.
                    if (this.getContext().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                        i = new Intent(this.context, CabinetExpandableListView.class);
                    } else {
                        i = new Intent(this.context, CabinetListActivity.class);
                    }

                    i.putExtra("title", channelName);
                    i.putExtra("channelid", channelId);
                    i.putExtra("channelHandle", channelHandle);
                    this.startActivityForResult(i, 26);
                    break;
                case 7:
                    // "0" selects DirectoryActivity and any other value DirectoryNewActivity; both
                    // receive the same extras.
                    if (this.getContext().getResources().getString(R.string.enable_new_dir).equals("0")) {
                        i = new Intent(this.context, DirectoryActivity.class);
                        i.putExtra("title", channelName);
                        i.putExtra("channelid", channelId);
                        i.putExtra("channelHandle", channelHandle);
                        i.putExtra("channelcategory", channelcategory);
                        i.putExtra("channelIconURL", channelimage);
                        i.putExtra("subscriberAuthType", subscriberAuthType);
                        i.putExtra("authorType", authorType);
                        i.putExtra("channelType", channelType);
                        this.startActivityForResult(i, 26);
                    } else {
                        i = new Intent(this.context, DirectoryNewActivity.class);
                        i.putExtra("title", channelName);
                        i.putExtra("channelid", channelId);
                        i.putExtra("channelHandle", channelHandle);
                        i.putExtra("channelcategory", channelcategory);
                        i.putExtra("channelIconURL", channelimage);
                        i.putExtra("subscriberAuthType", subscriberAuthType);
                        i.putExtra("authorType", authorType);
                        i.putExtra("channelType", channelType);
                        this.startActivityForResult(i, 26);
                    }
            }
        }

        channelCurser.close();
    }

    /**
     * Opens the compose screen for a form-tab item. The local channel id is looked up from the
     * item's server channel id, while the name comes from the channelId argument. Channel details
     * from the local row go into a bundle passed as intentparam, with kastType 1 and the form item
     * id.
     */
    void openComposeMessage(ChannelItem channelItem, long channelId) {
        long channelID = (new ChannelDatabase(AppState.instance)).getLocalChannelId(channelItem.serverChannelId);
        String channelname = (new ChannelDatabase(AppState.instance)).getChannelName(channelId);
        Cursor channelCursor = (new ChannelDatabase(AppState.instance))
                .getChannel(channelID);
        channelCursor.moveToFirst();
        Intent compose = new Intent(this.getActivity(), ComposeMessageActivity.class);
        Bundle b = new Bundle();
        b.putString("channelName", channelname);
        b.putLong("serverChannelID", channelItem.serverChannelId);
        b.putLong("channelID", channelID);
        // getColumnIndexOrThrow throws if the cursor lacks a column, instead of passing -1 to the
        // getter.
        b.putString("channelHandle", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelHandle")));
        b.putString("channelcategory", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelCategory")));
        b.putString("channelIconURL", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelLogo")));
        b.putInt("subscriberAuthType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscriberAuthorType")));
        b.putInt("authorType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AuthorType")));
        b.putInt("channelType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")));
        // Closed once every column has been copied into the bundle.
        channelCursor.close();
        b.putInt("kastType", 1);
        compose.putExtra("intentparam", b);
        compose.putExtra("isFormTab", true);
        compose.putExtra("formItemId", channelItem.formItemId);
        this.startActivity(compose);
    }

    /**
     * Delegates to VideoPathResolver using the fragment's current context.
     */
    public String getVideoPath(Uri uri) {
        return VideoPathResolver.getPath(this.getContext(), uri);
    }

    /**
     * Writes one string under the given key to the private IntroFormDialog preferences; commit
     * saves it synchronously before returning.
     */
    public void saveValue(String key, String value) {
        this.prefs = this.getActivity().getSharedPreferences("IntroFormDialog", 0);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Reads the saved value for fieldId, or empty when none exists, and passes it to the form with
     * the other arguments. Nothing happens when the fragment has no activity.
     */
    public void submitForm(String fieldId, String value, String formId, String fieldVal) {
        if (this.getActivity() != null) {
            this.prefs = this.getActivity().getSharedPreferences("IntroFormDialog", 0);
            String savedValue = this.prefs.getString(fieldId, "");
            this.form.setSavedValue(value, formId, fieldId, savedValue, fieldVal);
        }

    }

    /**
     * Deletes the entry whose key is the given string from the same preferences file, committing
     * synchronously.
     */
    public void removeSavedValue(String value) {
        this.prefs = this.getActivity().getSharedPreferences("IntroFormDialog", 0);
        this.prefs.edit().remove(value).commit();
    }

    /**
     * Host callback: ExpandClickListener calls onDismiss before closing the dialog.
     */
    public interface IntroFormCallback {
        void onResult(String back);

        void onDismiss();
    }
}
