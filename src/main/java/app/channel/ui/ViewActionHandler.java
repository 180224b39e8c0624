package app.channel.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.channel.callbacks.KastListener;
import app.channel.network.api.ApiCallback;
import app.channel.network.upload.MediaUploadTask;
import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.ChatImageEditorActivity;
import com.telbeto.edusports.activities.WS_KastActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoPathResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * One web-store kast page, from the argument "jasonarray" (a JSON array holding the kast): its
 * title and text, an image shown in place (urlcontent 1) or other media (2 video, 3 audio, 4 pdf)
 * opened by the app that plays it; like, dislike and a rating (the kast's "like", "dislike",
 * "socialtype", "rating", "average", "peoplerated"), sent to the store; a photo from the camera or
 * the library, posted as a comment on the kast through the media editor.
 */
public class ViewActionHandler extends Fragment implements KastListener {

    View rootView;
    String url, mediaType, average, photoPath;
    long channelId;
    /** The kast: the key of its rating and of what is sent. */
    long slotId;
    /** This user's action on the kast: 0 none yet, 1 liked, 2 disliked. */
    int slotState;
    /** This user's rating, "0" when not rated; slotLabel: how many have rated. */
    String selectedValue = "0", slotLabel = "0";
    /** The number of the last request sent to the store: only its reply is shown (RequestResultCallback). */
    long lastRequestId;
    /** A tap on the page's body gives the focus to the body itself, not to one of its controls (ParentFocusClickListener). */
    NetworkChecker focusHelper = AppCore.AppState.deviceHelper;
    View focusTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ws_kast, container, false);
        rootView = root;
        focusTarget = root.findViewById(R.id.parent);
        focusTarget.setOnClickListener(new ParentFocusClickListener(this));
        JSONObject kast;
        try {
            kast = new JSONArray(getArguments().getString("jasonarray", "[]")).optJSONObject(0);
        } catch (JSONException e) {
            kast = null;
        }
        if (kast == null) return root;
        channelId = getArguments().getLong("channelid");
        ((TextView) root.findViewById(R.id.ws_kast_title)).setText(kast.optString("title"));
        ((TextView) root.findViewById(R.id.ws_kast_description)).setText(kast.optString("description"));
        slotId = kast.optLong("kastid");
        slotState = kast.optInt("socialtype");
        String saved = new ChannelDatabase(getActivity()).getSetting("selection." + slotId);
        selectedValue = saved != null && !saved.isEmpty() ? saved : kast.optString("rating", "0");
        slotLabel = kast.optString("peoplerated", "0");
        selectSlot(slotState, kast.optInt("like"), kast.optInt("dislike"));
        saveSlotChoice(selectedValue, kast.optString("average", "0"), slotLabel);
        root.findViewById(R.id.ws_kast_photo).setOnClickListener(new ActionIdClickListener(this));
        url = kast.optString("url");
        int content = kast.optInt("urlcontent", 0);
        if (url.isEmpty() || content == 0) return root;
        if (content == 1) {
            ImageView image = (ImageView) root.findViewById(R.id.ws_kast_image);
            image.setVisibility(View.VISIBLE);
            ImageLoader.with(getActivity()).manager().load(url).into(image);
        } else {
            mediaType = content == 2 ? "video/*" : content == 3 ? "audio/*" : "application/pdf";
            View open = root.findViewById(R.id.ws_kast_media);
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(new ActionIdClickListener(this));
        }
        return root;
    }

    /** The page's buttons: open the media, or ask where a photo comes from. */
    void handleAction(int viewId) {
        if (viewId == R.id.ws_kast_media) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mediaType));
            } catch (ActivityNotFoundException e) {
                AppCore.AppState.instance.showToast(getString(R.string.error_went_wrong), 0);
            }
        } else if (viewId == R.id.ws_kast_photo) {
            CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
            new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setTitle(R.string.ws_add_photo)
                    .setItems(options, new PhotoPickerClickListener(this, options)).show();
        }
    }

    /** Shows the like and dislike counts, marks this user's choice and binds the buttons to them. */
    void selectSlot(int state, int likes, int dislikes) {
        Button like = rootView.findViewById(R.id.ws_kast_like);
        Button dislike = rootView.findViewById(R.id.ws_kast_dislike);
        like.setText(getString(R.string.ws_like, likes));
        dislike.setText(getString(R.string.ws_dislike, dislikes));
        like.setSelected(state == 1);
        dislike.setSelected(state == 2);
        like.setOnClickListener(new SlotClickListener(this, likes, dislikes));
        dislike.setOnClickListener(new SlotClickListener2(this, likes, dislikes));
    }

    /** Shows this user's rating beside the average and the number who rated; the rate button starts from it. */
    void saveSlotChoice(String rating, String average, String peopleRated) {
        this.average = average;
        ((TextView) rootView.findViewById(R.id.ws_kast_rating)).setText(
                getString(R.string.ws_rating, rating.equals("0") ? "-" : rating, average, peopleRated));
        rootView.findViewById(R.id.ws_kast_rate).setOnClickListener(new PickerClickListener(this, average));
    }

    /** Sends a like (1), dislike (2) or rating (3, value) of the kast to the store; its reply's counts are shown. */
    void sendSlot(long kastId, int state, String value) {
        final long requestId = ++lastRequestId;
        try {
            JSONObject social = new JSONObject().put("kastid", kastId).put("channelid", channelId).put("socialtype", state)
                    .put("rating", value).put("socialby", AppCore.AppState.manager.currentUserId);
            JSONObject request = new JSONObject().put("_mob_command", "WebstoreInsertWebstoreSocial").put("MobParam", social);
            new MediaUploadTask(getActivity(), false, request.toString(), null, new ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject reply, String body) {
                    if (!isAdded() || reply.optInt("status_value") != 1) return;
                    if (reply.has("average")) slotLabel = reply.optString("peoplerated", slotLabel);
                    new RequestResultCallback(ViewActionHandler.this, reply.has("like") ? reply.optInt("like") : -1,
                            reply.optInt("dislike"), reply.has("average") ? reply.optString("average") : null).onResult(requestId);
                }

                @Override
                public void onFailure(String tag, int httpStatus, String error, String body) {
                    if (isAdded()) AppCore.AppState.instance.showToast(getString(R.string.error_went_wrong), 0);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String tag, long done, long total) {
                }

                @Override
                public void onCancelled() {
                }
            }).start();
        } catch (JSONException ignored) {
        }
    }

    /** A store reply's counts: likes and dislikes (likes -1: the reply has none) and the average rating (null: none). */
    void dispatch(int likes, int dislikes, String average) {
        if (likes >= 0) selectSlot(slotState, likes, dislikes);
        if (average != null) saveSlotChoice(selectedValue, average, slotLabel);
    }

    /** The camera writes the photo into a file of the app's, once the camera may be used. */
    void takePhoto() {
        WS_KastActivity host = (WS_KastActivity) getActivity();
        host.permissionListener = this;
        if (!host.requestPermission(105)) return;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(host.getPackageManager()) == null) return;
        try {
            File dir = new File(host.getFilesDir(), "LK");
            dir.mkdirs();
            File photo = File.createTempFile("ws_", ".jpg", dir);
            photoPath = photo.getAbsolutePath();
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(host, "com.telbeto.edusports.fileprovider", photo));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, 1015);
        } catch (IOException ignored) {
        }
    }

    void chooseFromLibrary() {
        WS_KastActivity host = (WS_KastActivity) getActivity();
        host.permissionListener = this;
        if (!host.requestPermission(103)) return;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1012);
    }

    /** A permission asked for by takePhoto or chooseFromLibrary: granted, the step goes on. */
    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        if (requestCode == 105) takePhoto();
        else if (requestCode == 103) chooseFromLibrary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        String path = requestCode == 1015 ? photoPath
                : requestCode == 1012 && data != null ? VideoPathResolver.getPath(getActivity(), data.getData()) : null;
        if (path == null) return;
        // The media editor posts the photo as a comment on this kast.
        startActivity(new Intent(getActivity(), ChatImageEditorActivity.class).putExtra("selectedmedia", path)
                .putExtra("kastcomment", true).putExtra("kastid", slotId));
    }
}
