/*
 * Displays a file from disk, given by the LM.DATA argument, in a zoomable image view, with the
 * receiveddate argument shown formatted. onCreate reads the arguments and onCreateView inflates
 * the layout and calls loadThumbnail. Glide then reports to onException or onResourceReady, and
 * the latter attaches pinch zoom once the image is set. The MediaPlayer callbacks act on videoView
 * and the isPaused flag.
 */
package app.channel.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import app.image.loader.ImageLoader;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;

/**
 * Shows a received media file as an image with its received date. This fragment is passed as the
 * load listener and gets the result through its two listener methods.
 */
public class MediaFragment extends Fragment implements RequestListener<File, GlideDrawable>, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    ImageView thumbView;
    VideoView videoView;
    TextView dateView;


    boolean isPaused=false;
    View rootView;

    String filePath;
    String receivedDate;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops playback once the clip has finished.
        videoView.stopPlayback();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and no date is shown.
        if (getArguments() != null) {
            filePath = getArguments().getString("LM.DATA");
            receivedDate = getArguments().getString("receiveddate");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,

                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_media_player, container, false);
        thumbView = (ImageView)rootView.findViewById(R.id.mp_imageview);
        dateView = (TextView)rootView.findViewById(R.id.mp_date);

        // Must run after the lookups above, since loadThumbnail writes into both views.
        loadThumbnail();

        return rootView;
    }

    void loadThumbnail()
    {
        DrawableTypeRequest<File> d=ImageLoader.with(getContext()).manager()
                .fromFile();
        // Memory and disk caching are both off, so every load decodes the file from disk again.
        d.skipMemoryCache(true);
        d.diskCacheStrategy(DiskCacheStrategy.NONE);
        d.load(new File(filePath));


        // The result comes back to this fragment's two listener methods below.
        d.listener(this);



        // into() starts the request; the listener has to be set before this call to receive the
        // result.
        d.into(thumbView);

        // show the received date
        if(receivedDate!=null)
        {
            dateView.setText(AppCore.state.utils.formatDate(receivedDate));
        }
    }


    @Override
    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource)
    {
        // Returning false lets Glide handle the failure itself, for example by showing any error
        // drawable set on the request.
        return false;
    }
    @Override
    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        try
        {
            // make the loaded image zoomable
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(thumbView);


            // Zoom ranges from the fitted size (1x) up to ten times.
            mAttacher.setMinimumScale(1f);
            mAttacher.setMaximumScale(10f);

            // update() makes the attacher re-read the drawable just set, so its matrix matches the
            // new image.
            mAttacher.update();

            rootView.invalidate();
        }
        catch(Exception e)
        {
            Log.e("IMAGE", e.toString());
        }

        // False lets Glide still place the drawable into thumbView, the view the attacher was
        // built on.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts on prepare unless isPaused is set.
        if (!isPaused) {
            videoView.start();
        }
    }
}
