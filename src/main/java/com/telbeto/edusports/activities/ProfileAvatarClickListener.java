/*
 * Opens the current user's profile photo full screen. It wraps the photo in a single ChannelRecord
 * and passes a one-item MediaData list to FullScreenImageAMainActivity under the mediaData extra.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;

import java.util.ArrayList;

import app.channel.model.ChannelRecord;
import app.channel.model.MediaData;

class ProfileAvatarClickListener implements View.OnClickListener {

    private final ProfileActivity profileActivity;

    ProfileAvatarClickListener(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(profileActivity, FullScreenImageAMainActivity.class);
        MediaData rcd = new ChannelRecord();
        rcd.id = 0;
        rcd.title = AppCore.AppState.instance.profileName;
        rcd.mediaType = 1;
        rcd.position = 0;
        rcd.sourceType = 2;
        // The thumbnail and the full image both point at the same file in the app's files
        // directory, the path ProfilePhotoUploadHandler writes after a successful upload.
        rcd.thumbnailPath = rcd.filePath = profileActivity.getFilesDir().toString() + "/LK/profile/pphoto.jpeg";
        rcd.fileSize = 0L;
        rcd.selected = false;
        rcd.downloaded = false;

        ArrayList<MediaData> mediaData = new ArrayList<MediaData>();
        mediaData.add(rcd);


        intent.putExtra("mediaData", mediaData);
        profileActivity.startActivity(intent);
    }
}
