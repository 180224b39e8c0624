/*
 * Read-only preview of a kast bundle. onCreate wires a FormView to PreviewKastCallback and passes
 * the bundle to Previewer.load, which fills the text, media, poll and location views and then the
 * linked form. When any of the stored form's three part statuses is 0, load records the form id in
 * previewTimerId and starts an ExpiryTimer with the form's parts and a PreviewKastListener.
 * handlePreviewExpired clears that id and loads again.
 */
package com.telbeto.edusports.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ExpiryTimer;
import com.telbeto.edusports.views.FormView;

import java.io.File;

import app.channel.model.ChannelItem;

/**
 * Shows a composed kast ("intentparam", the bundle of ComposeMessageActivity.buildBundle) as its
 * subscribers will see it: title, body, media, poll options, the location (opens the map) and
 * the linked form, read only. Form parts not yet stored are fetched first.
 */
public class PreviewKastActivity extends BaseActivity {
    Activity activity;
    Handler handler;
    Bundle currentKast;
    long previewTimerId;
    FormView formView;
    final Previewer previewer = new Previewer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_kast);
        activity = this;
        handler = new Handler();
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.compose_preview_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        currentKast = getIntent().getBundleExtra("intentparam");
        // A missing extra becomes an empty bundle, so load falls back to empty strings, type 0, no
        // options and form id 0, which hides the form.
        if (currentKast == null) currentKast = new Bundle();
        formView = findViewById(R.id.preview_form);
        formView.setCallBack(new PreviewKastCallback(this));
        // Set before load, so the form it loads is read only.
        formView.editable = false;
        previewer.load(currentKast, true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The form's missing parts are now stored: it is shown. */
    void handlePreviewExpired() {
        // The id is cleared first, so the reload can start a new timer if a part is still missing.
        previewTimerId = 0;
        previewer.load(currentKast, true);
    }

    /** The form page hands back a value of its own (the page's openPath). */
    void applyResult(String first, String second) {
        formView.showFormSent(AppCore.AppState.account.profile.online ? "0" : "1", first, second);
    }

    void showMessage(String message) {
        AppCore.AppState.core.showToast(message, Toast.LENGTH_LONG);
    }

    /** Fills the screen from a kast bundle; withForm: the linked form too. */
    class Previewer {
        void load(Bundle kast, boolean withForm) {
            ((TextView) findViewById(R.id.preview_channel)).setText(kast.getString("channelName", ""));
            ((TextView) findViewById(R.id.preview_title)).setText(kast.getString("msgTitle", ""));
            ((TextView) findViewById(R.id.preview_body)).setText(kast.getString("msgContent", ""));
            String path = kast.getString("selectedMediaFullPathName", "");
            int type = kast.getInt("mediaType");
            ImageView image = findViewById(R.id.preview_image);
            // Only mediaType 1 with a path shows the image, decoded from the file. Types 2 and 3
            // show just the file name, and any other type shows neither.
            image.setVisibility(type == 1 && !path.isEmpty() ? View.VISIBLE : View.GONE);
            if (type == 1 && !path.isEmpty()) image.setImageBitmap(BitmapFactory.decodeFile(path));
            TextView media = findViewById(R.id.preview_media);
            media.setVisibility((type == 2 || type == 3) && !path.isEmpty() ? View.VISIBLE : View.GONE);
            // The name is set even while the view is hidden, and an empty path gives an empty
            // name.
            media.setText(new File(path).getName());
            StringBuilder options = new StringBuilder();
            // Options are read as option1 to optionN, with N taken from optionnos. Two options
            // give "1. Yes" and "2. No" on separate lines once the final newline is trimmed, and
            // zero options hide the view.
            for (int i = 1; i <= kast.getInt("optionnos"); i++) options.append(i).append(". ").append(kast.getString("option" + i)).append('\n');
            TextView poll = findViewById(R.id.preview_options);
            poll.setText(options.toString().trim());
            poll.setVisibility(options.length() > 0 ? View.VISIBLE : View.GONE);
            String lat = kast.getString("locationLat", ""), lng = kast.getString("locationLong", "");
            TextView location = findViewById(R.id.preview_location);
            // The latitude alone decides visibility; the click listener is attached even when the
            // view is hidden.
            location.setVisibility(lat.isEmpty() ? View.GONE : View.VISIBLE);
            location.setText(lat + ", " + lng);
            location.setOnClickListener(new PreviewLocationClickListener(PreviewKastActivity.this, lat, lng));
            long formId = kast.getLong("formid");
            formView.setVisibility(withForm && formId != 0 ? View.VISIBLE : View.GONE);
            if (!withForm || formId == 0) return;
            ChannelItem form = new ChannelDatabase(activity).getForm(formId, kast.getLong("serverChannelID"));
            // A form id with no stored form leaves the form view visible but loads nothing into
            // it.
            if (form == null) return;
            // All three part statuses (fxd, bhd, vhd) must be nonzero before the form HTML is
            // loaded.
            if (form.fxdStatus != 0 && form.bhdStatus != 0 && form.vhdStatus != 0) {
                formView.loadForm(form.formHtml, true);
            } else if (previewTimerId != formId) {
                previewTimerId = formId;
                Bundle parts = new Bundle();
                parts.putLong("formid", formId);
                parts.putString("formhtml", form.formHtml);
                parts.putString("viewhtml", form.viewHtml);
                parts.putString("formfieldsxml", form.formFieldsXml);
                parts.putInt("fxdstatus", form.fxdStatus);
                parts.putInt("bhdstatus", form.bhdStatus);
                parts.putInt("vhdstatus", form.vhdStatus);
                new ExpiryTimer(parts, new PreviewKastListener(PreviewKastActivity.this), activity);
            }
        }
    }
}
