package com.telbeto.edusports.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

import app.channel.download.ChannelActionSender;
import app.channel.download.SubscribeRequest;
import app.channel.ui.MediaGalleryFragment;
import app.s3.transfer.S3FileTransfer;

/**
 * Automatic media download, by network (2 Wi-Fi, 3 mobile data) and media type (1 image,
 * 2 audio, 3 video, 4 document). Each switch is kept in the app preferences as
 * "mediadl_<network>_<type>" (isAutoDownload reads it).
 */
public class SettingMediaDLActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_media_dl);
        setSupportActionBar((Toolbar) findViewById(R.id.mediadl_toolbar));
        getSupportActionBar().setTitle(getString(R.string.setting_media_download));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bind(R.id.mediadl_images_wifi, 2, 1).setOnCheckedChangeListener(new SettingMediaDlCheckListener(this));
        bind(R.id.mediadl_audio_wifi, 2, 2).setOnCheckedChangeListener(new SettingMediaOtherCheckListener(this));
        bind(R.id.mediadl_video_wifi, 2, 3).setOnCheckedChangeListener(new SettingMediaDLToggleListener(this));
        bind(R.id.mediadl_docs_wifi, 2, 4).setOnCheckedChangeListener(new SettingMediaDLToggleAltListener(this));
        bind(R.id.mediadl_images_mobile, 3, 1).setOnCheckedChangeListener(new MediaDownloadToggleListener(this));
    }

    private SwitchCompat bind(int id, int network, int type) {
        SwitchCompat view = findViewById(id);
        view.setChecked(isAutoDownload(network, type));
        return view;
    }

    /** Whether media of the type is downloaded by itself on the network (images on Wi-Fi by default). */
    public static boolean isAutoDownload(int network, int type) {
        return AppCore.prefs.getBoolean("mediadl_" + network + "_" + type, network == 2 && type == 1);
    }

    /** Queues the download of an arriving kast's media when its type may come down by itself on the network in use. */
    public static void autoDownload(Context context, ChannelDatabase database, Bundle kast) {
        String url = kast.getString("url", "");
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // the setting's types: 1 image, 2 audio, 3 video, 4 document, by the gallery's tab of the file
        int type = new int[] {1, 3, 2, 4}[MediaGalleryFragment.mediaKind(url.replaceFirst("[?#].*$", ""))];
        if (url.isEmpty() || net == null || !net.isConnected()
                || !isAutoDownload(net.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3, type)) return;
        SubscribeRequest media = new SubscribeRequest();
        media.kastId = media.itemId = database.getKastId(kast.getLong("serverkastid"));
        media.channelId = database.getLocalChannelId(kast.getLong("serverchannelid"));
        media.tag = String.valueOf(media.channelId);
        media.mediaType = 2;
        media.url = new S3FileTransfer(context).presignUrl(url);
        media.prepare();
        ChannelActionSender.enqueue(media, true, context);
    }

    void updateDownloadSetting(boolean on, int network, int type) {
        AppCore.prefs.edit().putBoolean("mediadl_" + network + "_" + type, on).apply();
    }

    void setDownloadMode(boolean on, int network, int type) {
        updateDownloadSetting(on, network, type);
    }

    void updateMediaSetting(boolean on, int network, int type) {
        updateDownloadSetting(on, network, type);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
