/*
 * Drives the blog compose screen through one video compression run. onStart shows the progress
 * bar, status and percent views and disables the send, remove, body and title controls. onProgress
 * keeps them that way while updating the bar and label. onFailure and onSuccess hide the progress
 * views and enable the controls again, and on success the compressed file's size picks the next
 * step. The paths and flags it reads and writes all live on the BlogComposeActivity given at
 * construction.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoCompressor;

import java.io.File;

class BlogComposeCompressionListener implements VideoCompressor.CompressionListener {
    final BlogComposeActivity activity;

    BlogComposeCompressionListener(BlogComposeActivity blogComposeActivity) {
        activity = blogComposeActivity;
    }

    @Override
    public void onFailure() {
        // Duration 1 equals Toast.LENGTH_LONG; the views turned back on below are the same ones
        // onStart disabled, so the user can edit and send again.
        AppCore.appState.toaster.showToast("Video Compression failed",  1);

        activity.findViewById(R.id.cprogress).setVisibility(View.GONE);

        activity.findViewById(R.id.cmpress_status).setVisibility(View.GONE);

        activity.findViewById(R.id.progressprcent).setVisibility(View.GONE);

        activity.findViewById(R.id.b_send).setEnabled(true);

        activity.findViewById(R.id.newb_removebtn).setEnabled(true);

        activity.findViewById(R.id.newb_bodytext).setEnabled(true);

        activity.findViewById(R.id.blog_title).setEnabled(true);
    }

    @Override
    public void onStart() {
        AppCore.appState.toaster.showToast("Video Compression in progress..Please wait..", 1);

        activity.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.b_send).setEnabled(false);

        activity.findViewById(R.id.newb_removebtn).setEnabled(false);

        activity.findViewById(R.id.newb_bodytext).setEnabled(false);

        activity.findViewById(R.id.blog_title).setEnabled(false);

    }

    @Override
    public void onSuccess() {
        activity.findViewById(R.id.cprogress).setVisibility(View.GONE);

        activity.findViewById(R.id.cmpress_status).setVisibility(View.GONE);

        activity.findViewById(R.id.progressprcent).setVisibility(View.GONE);

        activity.findViewById(R.id.b_send).setEnabled(true);

        activity.findViewById(R.id.newb_removebtn).setEnabled(true);

        activity.findViewById(R.id.newb_bodytext).setEnabled(true);

        activity.findViewById(R.id.blog_title).setEnabled(true);

        // File.length() gives 0 for a missing file, so a compressed file that is not there takes
        // the send branch.
        File f = new File(activity.compressedPath);

        // Compressed files still larger than 16 MB go the large-file way
        if (f.length() > 16 * 1024 * 1024) {
            // Example: a 20 MB result is above 16,777,216 bytes and goes to handleLargeFile, with
            // largeFilePath set only after that call; a 10 MB result goes to the else branch.
            activity.handleLargeFile(activity.compressedPath);

            activity.largeFilePath = activity.compressedPath;
        } else {
            // Pointing mediaPath at the compressed file before sendBlog also makes it equal to
            // compressedPath, so BlogComposeSendListener will send it directly instead of
            // compressing it again.
            activity.mediaPath = activity.compressedPath;

            activity.largeFilePath = "";

            activity.sendBlog();
        }
    }

    @Override
    public void onProgress(float percent) {
        if(!activity.isCompressing) {
            VideoCompressor.compress(false, null, null);
        }

        if (activity.isCompressing) {

        }

        // The cast truncates, so 57.9 shows as 57 on the bar and as 57% in the label.
        int intpercent = (int) percent;

        ((ProgressBar)activity.findViewById(R.id.cprogress)).setProgress(intpercent);

        activity.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);

        ((TextView)activity.findViewById(R.id.progressprcent)).setText(intpercent + "%");

        activity.findViewById(R.id.b_send).setEnabled(false);

        activity.findViewById(R.id.newb_removebtn).setEnabled(false);

        activity.findViewById(R.id.newb_bodytext).setEnabled(false);

        activity.findViewById(R.id.blog_title).setEnabled(false);

    }
}
