/*
 * Reacts to VideoCompressor callbacks for a FormListFragment's video by toggling the views under
 * its rootView: the progress bar, the status and percent views, and the remove-media button.
 * onStart and onProgress show progress and disable removal, while onFailure and onSuccess hide the
 * progress views and enable removal again. On success, the file at videoOutputPath is measured. If
 * it is within the limit, it becomes mediaPath and the form is submitted with the two flags given
 * at construction.
 */
package app.channel.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoCompressor;

import java.io.File;

class VideoCompressListener implements VideoCompressor.CompressionListener {
    final FormListFragment mediaFormFragment;
    /**
     * isSubmit and isFinal are used only to be passed unchanged to submitForm after a successful
     * compression that fits the limit.
     */
    final Boolean isSubmit;
    final Boolean isFinal;

    VideoCompressListener(FormListFragment mediaFormFragment, Boolean isSubmit, Boolean isFinal) {
        this.mediaFormFragment = mediaFormFragment;
        this.isSubmit = isSubmit;
        this.isFinal = isFinal;
    }

    @Override
    public void onFailure() {
        // On failure the progress views are hidden and media removal is enabled again.
        AppCore.AppState.settings.showMessage("Video Compression failed", 1);
        // cmpress_status and progressprcent are hidden in both end callbacks, but onStart shows
        // only the bar; those two views appear from the first onProgress.
        mediaFormFragment.rootView.findViewById(R.id.cprogress).setVisibility(View.GONE);
        mediaFormFragment.rootView.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        mediaFormFragment.rootView.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        mediaFormFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(true);
    }

    @Override
    public void onStart() {
        AppCore.AppState.settings.showMessage("Video Compression in progress..Please wait..", 1);
        mediaFormFragment.rootView.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);
        // Removing the media is blocked until compression ends in success or failure.
        mediaFormFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(false);
    }

    @Override
    public void onSuccess() {
        mediaFormFragment.rootView.findViewById(R.id.cprogress).setVisibility(View.GONE);
        mediaFormFragment.rootView.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        mediaFormFragment.rootView.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        mediaFormFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(true);
        File file = new File(mediaFormFragment.videoOutputPath);
        // fileSize is read once for the comparison, and the displayed size calls length() again.
        // The limit is 16 × 1024 × 1024, so a 16,777,216-byte file is accepted and one byte more
        // is rejected. A missing file reports length 0 and takes the accepted branch.
        long fileSize = file.length();
        ((TextView) mediaFormFragment.rootView.findViewById(R.id.newk_mediasizeinfo)).setText(mediaFormFragment.formatFileSize(file.length()));
        // 16 MB upload limit
        if (fileSize > 16777216L) {
            // The oversized output is remembered, but mediaPath stays unchanged and the form is
            // not submitted.
            mediaFormFragment.showMaxSizeError(mediaFormFragment.videoOutputPath);
            mediaFormFragment.lastCompressedSource = mediaFormFragment.videoOutputPath;
        } else {
            // Only output within the limit replaces mediaPath, clears the marker and submits.
            mediaFormFragment.mediaPath = mediaFormFragment.videoOutputPath;
            mediaFormFragment.lastCompressedSource = "";
            // The two flags given to the constructor are passed on here unchanged.
            mediaFormFragment.submitForm(isSubmit, isFinal);
        }


    }

    @Override
    public void onProgress(float percent) {
        // While the fragment's compressEnabled is false, every progress callback calls
        // VideoCompressor.prepare(false, null, null); the views below are still updated
        // afterwards.
        if (!mediaFormFragment.compressEnabled) {
            VideoCompressor.prepare(false, null, null);
        }
        // The fraction is truncated, so 99.9 shows as 99%.
        int progressPercent = (int) percent;
        ((ProgressBar) mediaFormFragment.rootView.findViewById(R.id.cprogress)).setProgress(progressPercent);
        mediaFormFragment.rootView.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);
        mediaFormFragment.rootView.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
        ((TextView) mediaFormFragment.rootView.findViewById(R.id.progressprcent)).setText(progressPercent + "%");
        // Removal is disabled again on every progress tick, not only in onStart.
        mediaFormFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(false);
    }
}
