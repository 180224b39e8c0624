/*
 * Full-screen pager over a list of ChannelRecord items passed in the intent, with one
 * MediaFragment2 per page, opening at the requested position. position is the index that
 * updateButtons, share and delete act on; onCreate sets it from the intent and registers an
 * ImagePageChangeListener with this activity. When opened from the gallery, a tool bar offers
 * back, share and delete, each enabled according to the current record; otherwise the tools are
 * hidden. Deleting changes both the database and the in-memory list, rebuilds the pager and
 * broadcasts LK.MEDIA.DELETE.
 */
package com.telbeto.edusports.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;

import app.channel.model.ChannelRecord;
import app.channel.ui.MediaFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullScreenImageAMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the mediaData extra. getCount treats null as empty, but updateButtons, share and
     * delete index it directly.
     */
    ArrayList<ChannelRecord> mediaList;
    LayoutInflater inflater;
    ImagePagerAdapter pagerAdapter;
    ViewPager imagePager;
    int position = 0;
    boolean fromGallery = false;
    boolean fromWebStore = false;
    View toolsView;

    void initTools() {
        toolsView = findViewById(R.id.tools);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        updateButtons();
    }

    /**
     * Runs again after each delete so the enabled state follows the record that now sits at
     * position.
     */
    void updateButtons() {
        if (fromGallery) {
            findViewById(R.id.delete).setEnabled(mediaList.get(position).deletable);
            findViewById(R.id.share).setEnabled(mediaList.get(position).shareable);
        } else {
            toolsView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a record with mediaType 2 and a non-empty filePath can be shared. The file goes out as
     * a FileProvider content URI, and read permission is granted to every activity that can handle
     * the send intent, because the chooser target is not known in advance.
     */
    public void shareCurrent() {
        if (mediaList.get(position).mediaType == 2) {
            if (mediaList.get(position).filePath.isEmpty()) {
                AppCore.AppState.core.showToast(getString(R.string.toast_kastsharemednodown), Toast.LENGTH_LONG);
            } else {
                File filesRef = new File(mediaList.get(position).filePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri path = FileProvider.getUriForFile(this, "com.telbeto.edusports.fileprovider", filesRef);
                if (mediaList.get(position).fileType == 3) {
                    share.setDataAndType(path, "audio/*");
                } else {
                    String extension = mediaList.get(position).filePath.substring(mediaList.get(position).filePath.lastIndexOf(".") + 1, mediaList.get(position).filePath.length());
                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(extension);
                    share.setDataAndType(path, mimeType);
                }
                share.putExtra(Intent.EXTRA_STREAM, path);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(share, "Share using"));
            }
        } else {
            AppCore.AppState.core.showToast(getString(R.string.toast_kastsharenomed), Toast.LENGTH_LONG);
        }
    }


    /**
     * Deletes the record from the database, then from the list, and leaves the screen when the
     * list becomes empty. Otherwise the item that moved into position is shown, or the first one
     * when the last item was deleted.
     */
    void deleteCurrent() {
        ChannelDatabase channelDb = new ChannelDatabase(AppCore.AppState);
        channelDb.deleteRecords(new ChannelRecord[]{mediaList.get(position)});
        mediaList.remove(position);
        if (mediaList.size() == 0) {
            onBackPressed();
        } else {
            // Example: deleting index 2 of 3 leaves 2 items, so position 2 is out of range and
            // wraps to 0; deleting index 0 of 3 keeps position 0, which now shows what was the
            // second item.
            if (position >= mediaList.size())
                position = 0;
            // A fresh adapter is set because FragmentStatePagerAdapter would otherwise keep the
            // fragments it already built for the old positions.
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            imagePager.setAdapter(pagerAdapter);
            imagePager.setCurrentItem(position);
            updateButtons();
        }
        // Sent even when the list became empty and the screen is closing, so listeners learn of
        // every deletion.
        AppCore.AppState.sendBroadcast(new Intent("LK.MEDIA.DELETE"), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_amain);
        // Unchecked cast: the extra must be an ArrayList of ChannelRecord, or this throws
        // ClassCastException.
        mediaList = (ArrayList<ChannelRecord>) getIntent().getSerializableExtra("mediaData");
        position = getIntent().getIntExtra("mediaDataPosition", 0);
        fromGallery = getIntent().getBooleanExtra("mediaFromGallery", false);
        fromWebStore = getIntent().getBooleanExtra("iswebstore", false);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imagePager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(position);
        imagePager.addOnPageChangeListener(new ImagePageChangeListener(this));
        initTools();
        if (AppSettings.windowFlagMode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share:
                shareCurrent();
                break;
            case R.id.delete:
                deleteCurrent();
                break;
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        /**
         * Each page receives its record and the web-store flag as fragment arguments; this
         * position parameter hides the activity's field of the same name.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("LM.DATA", mediaList.get(position));
            bundle.putBoolean("iswebstore", fromWebStore);
            Fragment mediaFragment = new MediaFragment2();
            mediaFragment.setArguments(bundle);
            return mediaFragment;
        }
    }
}
