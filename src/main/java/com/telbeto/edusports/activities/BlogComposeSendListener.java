/*
 * Handles the blog send button: nothing happens while offline or when validateInput fails.
 * Otherwise a video whose compressedPath differs from mediaPath is compressed first on API levels
 * above 16, or checked against 16 MB on older ones, and every other case calls sendBlog directly.
 */
package com.telbeto.edusports.activities;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.telbeto.edusports.R;

import java.io.File;

class BlogComposeSendListener implements View.OnClickListener {
    final BlogComposeActivity activity;

    BlogComposeSendListener(BlogComposeActivity blogComposeActivity) {
        activity = blogComposeActivity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.appHelper.isConnected()) {

        } else if (!activity.validateInput()) {

        } else {
            // Type 2 is a video that may need compressing first
            if (activity.mediaType == 2) {
                // compressedPath must not be null here; once
                // BlogComposeCompressionListener.onSuccess sets mediaPath to it, the two match and
                // the else branch sends without compressing again.
                if (!activity.compressedPath.equals(activity.mediaPath)) {
                    if(Build.VERSION.SDK_INT > 16) {
                        activity.isCompressing = true;

                        activity.compressVideo();
                    } else {
                        // Example: on API 16 a 17 MB video is above 16,777,216 bytes and only
                        // shows the max-size toast.
                        if (new File(activity.mediaPath).length() > 16 * 1024 * 1024) {
                            activity.appHelper.showToast(activity.getString(R.string.toast_maxsize) + " 16" +
                                            " MB",
                                    Toast.LENGTH_LONG);
                        } else {
                            activity.sendBlog();
                        }
                    }
                } else {
                    activity.sendBlog();
                }
            } else {
                activity.sendBlog();
            }
        }
    }
}
