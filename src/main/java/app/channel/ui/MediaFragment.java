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

import c.a.a.i_2;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

import java.io.File;

/**
 * Shows a received media file as an image with its received date. This fragment is passed as the
 * load listener and gets the result through the two a(...) overrides.
 */
public class MediaFragment extends Fragment implements c.a.a.h.d_2<File, c.a.a.d.d.b.b_2>, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    ImageView thumbView;
    VideoView videoView;
    TextView dateView;


    boolean isPaused=false;
    View rootView;

    String filePath;
    String receivedDate;

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.stopPlayback();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // filePath stays null without arguments, and loadThumbnail builds a File from it.
        if (getArguments() != null) {
            filePath = getArguments().getString("LM.DATA");
        }
        receivedDate = getArguments().getString("receiveddate");

    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,

                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_media_player, container, false);
        thumbView = (ImageView)rootView.findViewById(R.id.mp_imageview);
        dateView = (TextView)rootView.findViewById(R.id.mp_date);

        // Must run after thumbView and dateView are found, because it uses both.
        loadThumbnail();

        return rootView;
    }

    void loadThumbnail()
    {
        c.a.a.d_2 d=i_2.c(getContext())
                .b();
        d.a_11(true);
        d.a_10(c.a.a.d.b.b_2.NONE);
        d.a_14(new File(filePath));


        // The result comes back to this fragment's a(...) methods below.
        d.a_9(this);



        d.a(thumbView);

        // show the received date
        if(receivedDate!=null)
        {
            dateView.setText(AppCore.state.utils.formatDate(receivedDate));
        }
    }


    @Override
    public boolean a(Exception e, File model, c.a.a.h.b.j<c.a.a.d.d.b.b_2> target, boolean isFirstResource)
    {
        return false;
    }
    @Override
    public boolean a(c.a.a.d.d.b.b_2 resource, File model, c.a.a.h.b.j<c.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        try
        {
            // make the loaded image zoomable
            h.a.a.a.f_2 mAttacher = new h.a.a.a.f_2(thumbView);


            mAttacher.b(1f);
            mAttacher.a(10f);

            mAttacher.l();

            // Redraws the root view once the attacher is set on thumbView.
            rootView.invalidate();
        }
        catch(Exception e)
        {
            // A failure here is only logged, and the loaded image stays on screen.
            Log.e("IMAGE", e.toString());
        }

        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the video is prepared, unless isPaused is set.
        if (!isPaused) {
            videoView.start();
        }
    }
}
