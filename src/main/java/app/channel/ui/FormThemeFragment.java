/*
 * Shows the form selected by AppSettings.formId in a FormView page, downloads it when its stored
 * parts are incomplete or missing, and sends the page's data to the form's channel. onCreateView
 * registers local receivers for form changes and location fixes, then setupFormView wires the page
 * callback and calls loadForm. Scan, media and location fields start activities or location
 * requests; onActivityResult and locationReceiver feed the results back into the page. A private
 * preferences file holds one saved string per form id, which submitForm reads. isLoading keeps
 * sendForm from starting a second upload while one is running.
 */
package app.channel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.AudioEditorActivity;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.ComposeMessageActivity;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.DocBrowserActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.ImageEditorActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.PDFEditorActivity;
import com.telbeto.edusports.activities.ScannerActivity;
import com.telbeto.edusports.activities.VideoEditorActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ContentUriResolver;
import com.telbeto.edusports.utils.ExpiryTimer;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.videocompression.VideoPathResolver;
import com.telbeto.edusports.views.FormView;
import com.google.android.gms.maps.model.LatLng;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.model.ChannelItem;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FormThemeFragment extends Fragment {
  private static final String ACTION_PROFILE_FORM_CHANGE = "LKAPP.PROFILE.FORM.CHANGE";
  /**
   * Action for a finished form download. loadForm registers formChangeReceiver for it through
   * AppCore.AppState.registerFormReceiver, not the local manager.
   */
  private static final String ACTION_FORM_DOWNLOAD = "LKAPP.FORM.DOWNLOAD";
  View rootView;
  FormView formView;
  /**
   * Created once on the main looper in setupFormView. The upload callback in sendForm posts its
   * refresh through it.
   */
  android.os.Handler handler = null;

  ChannelDatabase database;
  /**
   * Filled from the form row by loadForm, and passed as extras when a download starts.
   */
  String htmlBody, viewHtmlBody, fieldsXml, formName, formThumbnail;
  int version;
  /** The server channel of the form row: its data is sent there. */
  long channelServerId;
  /**
   * True from just before the upload starts until its callback finishes. sendForm returns at once
   * while it is set.
   */
  boolean isLoading = false;
  String pendingTitle="";
  /**
   * Together with scanFieldKey, names the page field that a scanner result (401) is written to.
   */
  String scanFormKey = "";
  String scanFieldKey = "";
  boolean cameraPending;
  /**
   * pendingFormId and pendingSubject are handed to postWithLocation by sendLocation, or later by
   * locationReceiver once a fix arrives.
   */
  String pendingFormId = "";
  String pendingSubject = "";
  /**
   * Set by sendLocation when no fix is available, and cleared by locationReceiver when it uses the
   * next fix.
   */
  boolean awaitingLocation = false;
  String pendingMessage = "";
  /**
   * latitude and longitude stay empty until a fix is taken; sendForm sends them as formlat and
   * formlong.
   */
  private String latitude = "";
  private String longitude = "";
  /**
   * Shown and dismissed only when non-null.
   */
  private ProgressDialog progressDialog;
  /**
   * Encoded by AppCore.AppState.encodeMessage and sent as msgbody by sendForm.
   */
  String pendingPayload = "";
  int retryCount = 0;
  int attemptCount = 0;
  SharedPreferences prefs;
  /**
   * Path of the last camera file, set by createImageFile and sent to the image editor for result
   * 1017.
   */
  String capturePath;
  /** The media field that asked for a file: its kind and tag, handed back with the file's URL. */
  int mediaKind = 0;
  String mediaTag = "";

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated first, because setupFormView and loadForm look their views up in
    // rootView.
    rootView = inflater.inflate(R.layout.fragment_form_theme, container, false);
    database = new ChannelDatabase(getActivity());
    IntentFilter filter = new IntentFilter(ACTION_PROFILE_FORM_CHANGE);
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(formChangeReceiver, filter);
    // Both receivers use the local broadcast manager and are unregistered in onDestroyView.
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
    setupFormView();
    return rootView;
  }

  /** Removes every registration of formChangeReceiver (profile form change and form download). */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(formChangeReceiver);
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
  }

  /** A location fix: fills the waiting location field (sendLocation), or sends the form waiting for it (submitFormWithLocation). */
  BroadcastReceiver locationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String lat = intent.getStringExtra("latitude"), lng = intent.getStringExtra("longitude");
      // Computed before the flags are cleared below, because it decides whether location updates
      // are stopped afterwards.
      boolean served = awaitingLocation || AppCore.AppState.locationPending;
      if (awaitingLocation) {
        awaitingLocation = false;
        // Completes a sendLocation call that had no fix, using the form id and subject saved then.
        postWithLocation(pendingFormId, pendingSubject, lat, lng);
      }
      if (AppCore.AppState.locationPending) {
        AppCore.AppState.locationPending = false;
        // The coordinates are stored before the page is asked for its data, so sendForm can send
        // them as formlat and formlong.
        latitude = lat;
        longitude = lng;
        formView.submit(true, false);
      }
      // Updates stop only when this fix served a request and the database does not enable location
      // tracking. If both flags were set, both paths use the same fix.
      if (served && !new ChannelDatabase(context).isLocationTrackingEnabled()) AppCore.AppState.stopLocationUpdates();
    }
  };

  /**
   * One instance serves both the local profile-form-change registration and the download
   * registration made in loadForm.
   */
  BroadcastReceiver formChangeReceiver = new FormDownloadReceiver(this);

  /**
   * With formId 0, the page is only shown and nothing is loaded. A stored row is either shown or
   * re-downloaded. A missing row is requested from the server; for example, formId 42 sends a
   * type-65 request with formid 42 and tag "Form_42", then waits behind the progress bar for the
   * download broadcast.
   */
  void loadForm() {
    if (AppSettings.formId != 0) {
      Cursor cursor = database.getForm(AppSettings.formId);
      if (cursor.moveToFirst()) {
        htmlBody = cursor.getString(cursor.getColumnIndex("HtmlDataBody"));
        viewHtmlBody = cursor.getString(cursor.getColumnIndex("ViewHtmlDataBody"));
        fieldsXml = cursor.getString(cursor.getColumnIndex("XmlDataField"));
        formName = cursor.getString(cursor.getColumnIndex("FormName"));
        formThumbnail = cursor.getString(cursor.getColumnIndex("FormThumbnail"));
        version = cursor.getInt(cursor.getColumnIndex("Version"));
        channelServerId = cursor.getLong(cursor.getColumnIndex("ChannelServerID"));
        int fieldStatus = cursor.getInt(cursor.getColumnIndex("FieldDownloadStatus"));
        int bodyStatus = cursor.getInt(cursor.getColumnIndex("BodyDownloadStatus"));
        int viewBodyStatus = cursor.getInt(cursor.getColumnIndex("ViewBodyDownloadStatus"));
        // Any download status of 0 starts a download when online. For example, statuses 1, 0, 1
        // online start a download, while the same statuses offline show the stored htmlBody as it
        // is.
        if ((fieldStatus == 0 || bodyStatus == 0 || viewBodyStatus == 0) && AppCore.AppState.service.isOnline()) {

          //Form Downloading start here.
          Bundle extras = new Bundle();
          extras.putLong("formid", AppSettings.formId);
          extras.putString("formhtml", htmlBody);
          extras.putString("viewhtml", viewHtmlBody);
          extras.putString("formfieldsxml", fieldsXml);
          extras.putString("formname", formName);
          extras.putString("formthumbnail", formThumbnail);
          extras.putInt("fxdstatus", fieldStatus);
          extras.putInt("bhdstatus", bodyStatus);
          extras.putInt("vhdstatus", viewBodyStatus);
          // Only constructed, with no reference kept. The bundle carries the row's current parts
          // and their three statuses.
          new ExpiryTimer(extras, null, AppCore.AppState);
          rootView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
          rootView.findViewById(R.id.formView).setVisibility(View.GONE);
          IntentFilter filter = new IntentFilter(ACTION_FORM_DOWNLOAD);
          AppCore.AppState.registerFormReceiver(formChangeReceiver, filter, true);
        } else {
          rootView.findViewById(R.id.pb).setVisibility(View.GONE);
          rootView.findViewById(R.id.formView).setVisibility(View.VISIBLE);
          formView.loadHtml(htmlBody, true);
        }
      } else {
        rootView.findViewById(R.id.pb).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.formView).setVisibility(View.GONE);
        IntentFilter filter = new IntentFilter(ACTION_FORM_DOWNLOAD);
        AppCore.AppState.registerFormReceiver(formChangeReceiver, filter, true);
        String query = "<lkkast><mtype>65</mtype>" +
                "<deviceid>" + AppCore.AppState.service.deviceId + "</deviceid>" +
                "<formid>" + AppSettings.formId + "</formid></lkkast>";
        AppCore.AppState.service.sendRequest(query, 65, "Form_" + AppSettings.formId, true, "");
      }
      // Closed after both the found and the missing branch.
      cursor.close();
    } else {
      rootView.findViewById(R.id.pb).setVisibility(View.GONE);
      rootView.findViewById(R.id.formView).setVisibility(View.VISIBLE);
    }
  }

  void setupFormView() {
    if(handler==null)
      handler = new android.os.Handler(getActivity().getMainLooper());
    rootView.findViewById(R.id.formView).setVisibility(View.VISIBLE);
    formView = (FormView) rootView.findViewById(R.id.formView);
    // FormCallback holds this fragment; runnables such as FormSendRunnable and FormLookupRunnable
    // reach it through the callback's fragment field.
    formView.setCallBack(new FormCallback(this));
    // The page's save button, shown when the page asks for it: the page is asked for its data.
    rootView.findViewById(R.id.saveForm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        formView.submit(true, false);
      }
    });
    // Runs last, because loadForm needs formView already assigned.
    loadForm();
  }

  /** A notice from the form page. */
  void showNotice(String text) {
    AppCore.AppState.service.showToast(text, Toast.LENGTH_LONG);
  }


  /**
   * The result returns with request code 24, which onActivityResult here ignores.
   */
  public void openKastChat(long p_kastID) {
    Intent myDetailsIntent = new Intent(getActivity(), KastActivity.class);
    myDetailsIntent.putExtra("kastID", p_kastID);
    myDetailsIntent.putExtra("channelID", 0);
    myDetailsIntent.putExtra("requestFrom", "Chat");
    startActivityForResult(myDetailsIntent, 24);
  }

  private LatLng getLocation() {
    // Returns null without location access, when offline, or when there is no provider. Callers
    // treat null as a reason to request a fix and wait.
    boolean lc = AppCore.AppState.hasLocationAccess(requireContext());
    if (!lc)
      return null;
    NetworkChecker networkchecker = new NetworkChecker(requireContext());
    if (!networkchecker.isOffline())
      return AppCore.AppState.locationProvider != null ? AppCore.AppState.locationProvider.getLatLng() : null;
    else
      return null;

  }

  private void pickAudio() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    // The request codes 1017 to 1021 choose the editor in onActivityResult: 1020 audio, 1021
    // video, 1019 PDF, and 1017 or 1018 image.
    startActivityForResult(intent, 1020);
  }

  final void capturePhoto() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Nothing starts if no activity can take a picture, or if the file could not be created, since
    // the IOException leaves photoFile null.
    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      File photoFile = null;
      try {
        photoFile = createImageFile();
      } catch (IOException ignored) {
      }
      // Continue only if the File was successfully created
      if (photoFile != null) {
        // FileProvider needs this authority to match a provider declared for the app; otherwise
        // getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(getActivity(),
                "com.telbeto.edusports.fileprovider",
                photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePictureIntent, 1017);
      }
    }
  }

  private File createImageFile() throws IOException {
    String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
    File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    // createTempFile adds random characters between the prefix and suffix. The file goes in the
    // app's own external pictures directory, which can be null when external storage is
    // unavailable.
    File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpeg",         /* suffix */
            storageDir      /* directory */
    );
    // Side effect that onActivityResult relies on for 1017. The path lives only in this fragment
    // instance.
    capturePath = image.getAbsolutePath();
    return image;
  }

  private void openDocBrowser() {
    Intent intent = new Intent(getActivity(), DocBrowserActivity.class);
    startActivityForResult(intent, 1019);
  }

  final void pickImage() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(intent, 1018);
  }

  final void scanBarcode() {
    Intent i = new Intent(getActivity(), ScannerActivity.class);
    startActivityForResult(i, 401);
  }

  private void pickVideo() {
    Intent galleryIntent = new Intent();
    galleryIntent.setType("video/*");
    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(galleryIntent, 1021);
  }

  private void showPhotoChooser() {
    final CharSequence[] options =
            {"Take Photo", "Choose from Library", "Cancel"};
    AlertDialog.Builder builder =
            new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
    builder.setTitle("Add Photo!");
    // The listener receives the same options array shown in the dialog.
    builder.setItems(options, new PhotoChooserListener(this, options));
    builder.show();
  }

  /**
   * Values are stored under their key, the form id, in the private file "FormThemeFrag";
   * submitForm and clearFormPref use the same file.
   */
  public void saveFormPref(String key, String value) {
    prefs = getActivity().getSharedPreferences("FormThemeFrag", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(key, value);
    edit.apply();
  }

  public void submitForm(String formID, String payload, String subject, String geoType) {
    prefs = getActivity().getSharedPreferences("FormThemeFrag", Context.MODE_PRIVATE);
    // The string saved for this form id, or empty if none, goes to the page as submitPayload's
    // fourth argument.
    String strPay = prefs.getString(formID, "");
    formView.submitPayload(payload, subject, formID, strPay, geoType);
  }

  public void clearFormPref(String formID) {
    prefs = getActivity().getSharedPreferences("FormThemeFrag", Context.MODE_PRIVATE);
    prefs.edit().remove(formID).apply();
  }

  final void sendLocation() {
    LatLng latLng = getLocation();

    // The dialog is shown before a location request and dismissed in postWithLocation.
    if (progressDialog != null && !progressDialog.isShowing()) {
      try {
        progressDialog.show();
      } catch (Exception ignored) {
      }
    }
    if (latLng != null) {
      postWithLocation(pendingFormId, pendingSubject,
              String.valueOf(latLng.latitude),
              String.valueOf(latLng.longitude));
    } else {
      // locationReceiver finishes this call with the next fix and clears the flag.
      awaitingLocation = true;
      AppCore.AppState.requestLocation();
    }
  }

  /**
   * Unlike sendLocation, the pending flag used here is AppCore.AppState.locationPending, not
   * awaitingLocation.
   */
  final void submitFormWithLocation() {
    LatLng latLng = getLocation();
    if (progressDialog != null && !progressDialog.isShowing()) {
      try {
        progressDialog.show();
      } catch (Exception ignored) {
      }
    }
    if (latLng != null) {
      latitude = String.valueOf(latLng.latitude);
      longitude = String.valueOf(latLng.longitude);
      try {
        // Exceptions from the page call are swallowed.
        formView.submit(true, false);
      } catch (Exception ignored) {
      }
    } else {
      AppCore.AppState.locationPending = true;
      AppCore.AppState.requestLocation();
    }
  }

  private void postWithLocation(String formID, String pay, String lat, String lng) {
    // Stays empty if building the JSON fails, and the empty string is still submitted.
    String strLatLng = "";
    JSONObject jsonObject = new JSONObject();
    try {
      // Values are put as strings; for example, lat "12.5" appears as "lat":"12.5", and the
      // longitude key is "long".
      jsonObject.put("lat", lat);
      jsonObject.put("long", lng);
      strLatLng = String.valueOf(jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    formView.submitWithLocation(formID, strLatLng, pay);
    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
  }

  /**
   * The page's data (pendingPayload) goes to the form's channel as ContentSendContentMessage, with
   * the location of submitFormWithLocation. The reply's text becomes pendingMessage, which the page
   * is shown (DelayedRefreshRunnable); once accepted the form shows its view page.
   */
  void sendForm(final FormCallback callback) {
    // A second call during an upload is dropped, not queued.
    if (isLoading) return;
    try {
      // The plain lat and log fields are left empty; the form's own coordinates go in formlat and
      // formlong. channelid is the form row's server channel as text.
      JSONObject param = new JSONObject().put("deviceid", AppCore.AppState.service.deviceId)
              .put("channelid", String.valueOf(channelServerId)).put("msgtitle", formName)
              .put("msgbody", AppCore.AppState.encodeMessage(pendingPayload)).put("creditsource", "")
              .put("creditsourceurl", "").put("callbacknumber", "").put("callbackcc", "").put("lat", "").put("log", "")
              .put("is_kastlater", 0).put("schedule_time", "").put("mediatype", "0").put("formid", AppSettings.formId)
              .put("editorvalue", "").put("editortype", 0).put("formlat", latitude).put("formlong", longitude)
              .put("clsid", 0).put("stateid", 0).put("kastid", 0).put("createnew", 0);
      String request = new JSONObject().put("_mob_command", "ContentSendContentMessage").put("MobParam", param).toString();
      // Set only after the request JSON is built, so a JSONException in building it leaves
      // isLoading false and sends nothing.
      isLoading = true;
      new MediaUploadTask(getActivity(), true, request, null, new ApiCallback() {
        @Override
        public void onSuccess(String tag, JSONObject reply, String body) {
          boolean sent = reply.optBoolean("success");
          // The server's status_text is shown on success or when status_value is -1. For example,
          // success false with status_value -1 and text "Closed" shows "Closed" without marking
          // the form sent, while success false with status 2 shows toast_errorsubmit.
          done(sent, sent || reply.optInt("status_value") == -1 ? reply.optString("status_text") : "");
        }

        @Override
        public void onFailure(String tag, int status, String error, String body) { done(false, ""); }

        @Override
        public void onCancelled() { done(false, getString(R.string.toast_kastcancelled)); }

        @Override
        public void onStart() { }

        @Override
        public void onProgress(String tag, long sent, long total) { }

        // Runs for every outcome, so isLoading is always reset. An empty text falls back to the
        // success or error string.
        private void done(boolean sent, String text) {
          isLoading = false;
          pendingMessage = !text.isEmpty() ? text : getString(sent ? R.string.kast_submit_dialog_msg : R.string.toast_errorsubmit);
          AppCore.AppState.service.showToast(pendingMessage, Toast.LENGTH_LONG);
          if (sent) {
            // After a successful send, the page becomes read-only and switches to the view display
            // of the same form.
            formView.editable = false;
            formView.display(AppSettings.formId, false);
          }
          // Posted on every outcome, not only on success.
          handler.post(new DelayedRefreshRunnable(callback));
        }
      }).start();
    } catch (JSONException ignored) {
    }
  }

  void openComposeForChannel(ChannelItem channelItem) {
    // Two lookups: the server channel id gives the local id, and the local id gives the channel
    // row whose columns fill the bundle.
    long channelID = new ChannelDatabase(requireContext()).getChannelIdByServerId(channelItem.serverChannelId);
    Cursor channelDetailsCursor = new ChannelDatabase(requireContext()).getChannel(channelID);
    channelDetailsCursor.moveToFirst();
    Intent iconMsgIntent = new Intent(getActivity(), ComposeMessageActivity.class);
    Bundle params = new Bundle();
    params.putString("channelName", channelItem.channelName);
    params.putLong("serverChannelID", channelItem.serverChannelId);
    params.putLong("channelID", channelID);
    params.putString("channelHandle", channelDetailsCursor.getString(channelDetailsCursor.getColumnIndexOrThrow("ChannelHandle")));
    params.putString("channelcategory", channelDetailsCursor.getString(channelDetailsCursor.getColumnIndexOrThrow("ChannelCategory")));
    params.putString("channelIconURL", channelDetailsCursor.getString(channelDetailsCursor.getColumnIndexOrThrow("ChannelLogo")));
    params.putInt("subscriberAuthType", channelDetailsCursor.getInt(channelDetailsCursor.getColumnIndexOrThrow("SubscriberAuthorType")));
    params.putInt("authorType", channelDetailsCursor.getInt(channelDetailsCursor.getColumnIndexOrThrow("AuthorType")));
    params.putInt("channelType", channelDetailsCursor.getInt(channelDetailsCursor.getColumnIndexOrThrow("ChannelType")));
    channelDetailsCursor.close();
    params.putInt("kastType", 1);
    // kastType 1 goes with the channel data inside the "intentparam" bundle; isFormTab and
    // formItemId are separate extras.
    iconMsgIntent.putExtra("intentparam", params); // channel info in a Bundle
    iconMsgIntent.putExtra("isFormTab", true);
    iconMsgIntent.putExtra("formItemId", channelItem.formItemId);
    startActivity(iconMsgIntent);
  }

  /**
   * parseLong is the local channel id. ChannelType picks the screen: 1 and 2 open the kast inbox,
   * 3 the form gallery, 4 and 5 a chat, 6 a cabinet, and 7 the directory. Other types, or a
   * missing row, open nothing, and the cursor is still closed.
   */
  public void openChannel(long parseLong, long lServerChannelID, String channelName) {
    Cursor channelListCursor = new ChannelDatabase(AppCore.AppState).getChannel(parseLong);
    String strAccountHandle;
    String strChannelIcon;
    String strChannelHandle;
    if (channelListCursor.moveToFirst()) {
      int channelType = channelListCursor.getInt(channelListCursor.getColumnIndex("ChannelType"));
      strAccountHandle = channelListCursor.getString(channelListCursor.getColumnIndex("AccountHandle"));
      strChannelHandle = channelListCursor.getString(channelListCursor.getColumnIndex("ChannelHandle"));
      String strChannelCategory = channelListCursor.getString(channelListCursor.getColumnIndex("ChannelCategory"));
      strChannelIcon = channelListCursor.getString(channelListCursor.getColumnIndex("ChannelLogo"));
      String strChannelDesc = channelListCursor.getString(channelListCursor.getColumnIndex("ChannelDesc"));
      int subscriberAuthType = channelListCursor.getInt(channelListCursor.getColumnIndex("SubscriberAuthorType"));
      int authorType = channelListCursor.getInt(channelListCursor.getColumnIndex("AuthorType"));

      switch (channelType) {
        case 1: //Kast Inbox
        case 2:
          Intent kastInbox = new Intent(getActivity(), HomeActivity.class);
          kastInbox.putExtra("FragmentToPlace", "KastInbox");
          kastInbox.putExtra("channelServerID", lServerChannelID);
          kastInbox.putExtra("channelID", parseLong);
          kastInbox.putExtra("channelName", channelName);
          kastInbox.putExtra("channelDesc", strChannelDesc);
          kastInbox.putExtra("openInbox", true);
          kastInbox.putExtra("isFromGallery", true);
          startActivity(kastInbox);
          break;
        case 3: //Form Inbox
          Intent formInbox = new Intent(getActivity(), HomeActivity.class);
          formInbox.putExtra("FragmentToPlace", "FormGalleryFrag");
          formInbox.putExtra("channelServerID", lServerChannelID);
          formInbox.putExtra("channelID", parseLong);
          formInbox.putExtra("channelName", channelName);
          formInbox.putExtra("channelDesc", strChannelDesc);
          formInbox.putExtra("openInbox", true);
          formInbox.putExtra("isFromGallery", true);
          startActivity(formInbox);
          break;
        case 4:
        case 5:
          Cursor cursor = new ChannelDatabase(getActivity()).getThreads(parseLong);
          // With no thread, a new chat opens with pthreadid 0. With one thread, that thread's _id
          // opens. With more than one, the thread list opens instead.
          if (cursor.getCount() == 0) {
            Intent vitWall = new Intent(getActivity(), KastChatActivity.class);
            vitWall.putExtra("pthreadid", 0);
            vitWall.putExtra("kastid", 0);
            vitWall.putExtra("title", channelName);
            vitWall.putExtra("channelid", parseLong);
            vitWall.putExtra("titlesub", strAccountHandle);
            // Type 4 keeps threadtype 4, and type 5 maps to threadtype 3.
            if (channelType == 4) vitWall.putExtra("threadtype", 4);
            else vitWall.putExtra("threadtype", 3);
            startActivityForResult(vitWall, 26);
          } else if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Intent vitWall = new Intent(getActivity(), KastChatActivity.class);
            vitWall.putExtra("pthreadid", cursor.getLong(cursor.getColumnIndex("_id")));
            vitWall.putExtra("kastid", 0);
            vitWall.putExtra("title", channelName);

            vitWall.putExtra("channelid", parseLong);
            vitWall.putExtra("titlesub", strAccountHandle);
            if (channelType == 4)
              vitWall.putExtra("threadtype", 4);
            else
              vitWall.putExtra("threadtype", 3);
            startActivityForResult(vitWall, 26);
          } else {
            Intent vitWall = new Intent(getActivity(), ChatThreadList.class);
            vitWall.putExtra("kastid", 0);
            vitWall.putExtra("title", channelName);
            vitWall.putExtra("channelid", parseLong);
            startActivityForResult(vitWall, 26);
          }
          cursor.close();
          break;
        case 6:

          Intent cabinetChannelIntent;
          // The string resource chooses the cabinet screen: "0" opens the expandable list, and any
          // other value opens the older list.
          if (getActivity().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {//New cabinet UI
            cabinetChannelIntent = new Intent(getActivity(), CabinetExpandableListView.class);
          } else {
            cabinetChannelIntent = new Intent(getActivity(), CabinetListActivity.class);
          }
          cabinetChannelIntent.putExtra("title", channelName);
          cabinetChannelIntent.putExtra("channelid", parseLong);
          cabinetChannelIntent.putExtra("channelHandle", strChannelHandle);
          startActivityForResult(cabinetChannelIntent, 26);
          break;

        case 7:

          Intent directoryIntent = new Intent(getActivity(), DirectoryNewActivity.class);
          directoryIntent.putExtra("title", channelName);
          directoryIntent.putExtra("channelid", parseLong);
          directoryIntent.putExtra("channelHandle", strChannelHandle);
          directoryIntent.putExtra("channelcategory", strChannelCategory);
          directoryIntent.putExtra("channelIconURL", strChannelIcon);
          directoryIntent.putExtra("subscriberAuthType", subscriberAuthType);
          directoryIntent.putExtra("authorType", authorType);
          directoryIntent.putExtra("channelType", channelType);
          startActivityForResult(directoryIntent, 26);
          break;

      }
    }
    channelListCursor.close();
  }

  /**
   * The scanner result (401) fills the field named by scanFormKey and scanFieldKey; data is read
   * only on RESULT_OK, any other result shows a toast. Picked media (1017 to 1021) go through an
   * editor to the media field.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 401) {
      if (resultCode == Activity.RESULT_OK) {
        String scannedValue = data.getStringExtra("rawvalue");
        int scannedValueFormat = data.getIntExtra("valueformat", 0);
        formView.setScanResult(scanFormKey, scanFieldKey, String.valueOf(scannedValueFormat), scannedValue);
      } else {
        // Any non-OK result, including a cancelled scan, only shows the toast.
        AppCore.AppState.service.showToast("Unable to scan", 0);
      }
    }
    // A picked file goes to its editor, which uploads it and returns its "url" as 1022.
    else if (resultCode == Activity.RESULT_OK && requestCode == 1022) {
      String url = data.getStringExtra("url");
      // A missing or empty url leaves the field unchanged. mediaKind and mediaTag identify the
      // field that asked for the file.
      if (url != null && !url.isEmpty()) formView.setEditorValue(url, mediaKind, mediaTag);
    } else if (resultCode == Activity.RESULT_OK && requestCode >= 1017 && requestCode <= 1021) {
      // For example, 1018 (pickImage) opens ImageEditorActivity with the path resolved by
      // ContentUriResolver, 1017 sends capturePath, and 1019 sends the returned URI's path
      // unchanged.
      Intent editor = new Intent(getActivity(), requestCode == 1020 ? AudioEditorActivity.class
              : requestCode == 1021 ? VideoEditorActivity.class : requestCode == 1019 ? PDFEditorActivity.class : ImageEditorActivity.class);
      editor.putExtra("selectedmedia", requestCode == 1017 ? capturePath : requestCode == 1019 ? data.getData().getPath() : requestCode == 1021
              ? VideoPathResolver.getPath(getActivity(), data.getData()) : new ContentUriResolver(getActivity()).getPath(data.getData()));
      editor.putExtra("formId", AppSettings.formId);
      editor.putExtra("channelId", 0L);
      editor.putExtra("uploadtype", 3);
      editor.putExtra("deviceId", AppCore.AppState.service.deviceId);
      // The editor's result comes back here as 1022.
      startActivityForResult(editor, 1022);
    }
  }

  /**
   * Returns the checker's result for codes 103, 104 and 105. Code 103 is true below JELLY_BEAN,
   * and any other code is true.
   */
  public boolean checkPermission(int reqcode) {
    switch (reqcode) {
      case 103://READ_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          PermissionChecker permissionChecker = new PermissionChecker(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 103);
          return permissionChecker.check();
        }
        return true;
      case 104:// ACCESS_FINE_LOCATION
        PermissionChecker permissionChecker = new PermissionChecker(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, 104);
        return permissionChecker.check();
      case 105:// CAMERA
        PermissionChecker permissionChecker3 = new PermissionChecker(getActivity(), Manifest.permission.CAMERA, 105);
        return permissionChecker3.check();
    }
    return true;
  }

  /**
   * index 1 is image: item 0 opens the photo chooser, and any other item captures with the camera.
   * 2 is video, 3 audio and 4 documents; other indexes are ignored.
   */
  void handleOption(int index, int item) {
    switch (index) {
      case 1:
        if (item == 0) {
          showPhotoChooser();
        } else {
          cameraPending = false;
          // The camera starts only if the camera check passes now; otherwise this method does
          // nothing further.
          if (checkPermission(105)) capturePhoto();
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
      default:
        break;
    }
  }

}
