package app.channel.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.videocompression.VideoCompressor;

import java.io.File;

/**
 * Drives ContactFragment's compression panel from VideoCompressor callbacks and attaches the
 * finished video.
 */
class VideoCompressionListener implements VideoCompressor.CompressionListener
    {final ContactFragment contactFragment;

     VideoCompressionListener(ContactFragment contact)
     {
      contactFragment=contact;
     }

    @Override
    public void onFailure() {
        AppCore.state.utils.showToast("Video Compression failed", 1);
        // On failure the progress views are hidden and the remove button is enabled again, so the
        // video can be discarded.
        contactFragment.rootView.findViewById(R.id.cprogress).setVisibility(View.GONE);

        contactFragment.rootView.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        contactFragment.rootView.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        contactFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(true);

    }

    @Override
    public void onStart() {
        AppCore.state.utils.showToast("Video Compression in progress..Please wait..", 1);
        contactFragment.rootView.findViewById(R.id.cprogress).setVisibility(View.VISIBLE);
        // Remove stays disabled while compressing, so the file can't be dropped midway.
        contactFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(false);

    }

    @Override
    public void onSuccess() {

        contactFragment.rootView.findViewById(R.id.cprogress).setVisibility(View.GONE);

        contactFragment.rootView.findViewById(R.id.cmpress_status).setVisibility(View.GONE);
        contactFragment.rootView.findViewById(R.id.progressprcent).setVisibility(View.GONE);
        contactFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(true);

        // The size is read from videoCachePath after compression, and it decides how the video is
        // attached.
        File actualFIle=new File(contactFragment.videoCachePath);
        long sizeofFile=actualFIle.length();


        final String textView = contactFragment.formatFileSize(actualFIle.length());

        ((TextView)contactFragment.rootView.findViewById(R.id.newk_mediasizeinfo)).setText(textView);

        // files above 16 MB are refused
        if(sizeofFile>16777216L)
        {
            // Above 16777216 bytes (16 × 1024 × 1024) the output is refused with a toast and kept as
            // lastVideoPath, so the same output is not compressed again. A file of exactly that size
            // takes the normal path.
            contactFragment.showMaxSizeToast(contactFragment.videoCachePath);
            contactFragment.lastVideoPath=contactFragment.videoCachePath;
        }
        else
        {
            // Smaller files replace the attachment, lastVideoPath is left empty, and the form is sent.
            contactFragment.mediaFilePath =contactFragment.videoCachePath;
            contactFragment.lastVideoPath="";
            contactFragment.sendForm();
        }


    }

    @Override
    public void onProgress(float percent)
    {


        // When the fragment no longer marks compression as running, the compressor state is reset
        // on the next progress tick.
        if(!contactFragment.compressFlag)
        {
            VideoCompressor.setCompressionState(Boolean.FALSE,null,null);
        }

        ProgressBar pBar = ((ProgressBar) contactFragment.rootView.findViewById(R.id.cprogress));

        // The fraction is truncated, e.g. 42.9 shows as 42.
        pBar.setProgress((int) percent);

        contactFragment.rootView.findViewById(R.id.cmpress_status).setVisibility(View.VISIBLE);
        contactFragment.rootView.findViewById(R.id.progressprcent).setVisibility(View.VISIBLE);
        TextView percentage = ((TextView) contactFragment.rootView.findViewById(R.id.progressprcent));

        percentage.setText(((int) percent + "%"));
        // in a media compressing so user should not be allowed to remove the media
        contactFragment.rootView.findViewById(R.id.newk_mediaremove).setEnabled(false);
    }
}
