/*
 * Shows one record's image in a zoomable view for a pager page. onCreateView picks the path,
 * attaches PhotoViewAttacher, then either loads through Glide from a presigned URL or decodes a
 * local file. The fragment is its own Glide listener, so the attacher can be refreshed once the
 * remote image arrives.
 */
package app.channel.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telbeto.edusports.R;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

import app.channel.model.ChannelRecord;
import app.image.loader.ImageLoader;
import app.s3.transfer.S3FileTransfer;

/**
 * One page of the full-screen media pager: the record's image ("LM.DATA"), zoomable. From the web
 * store the record's path is a URL, otherwise a file on the device.
 */
public class MediaFragment2 extends Fragment implements RequestListener<String, GlideDrawable> {
    ImageView imageView;
    PhotoViewAttacher zoomer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_player, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.mp_imageview);
        rootView.findViewById(R.id.mp_date).setVisibility(View.GONE);
        ChannelRecord record = (ChannelRecord) getArguments().getSerializable("LM.DATA");
        // A null or empty filePath falls back to mediaPath; for example, filePath "" with
        // mediaPath "/m/a.jpg" gives "/m/a.jpg".
        String path = record.filePath == null || record.filePath.isEmpty() ? record.mediaPath : record.filePath;
        // Zoom is bounded from the fitted size (1) up to ten times that size.
        zoomer = new PhotoViewAttacher(imageView);
        zoomer.setMinimumScale(1f);
        zoomer.setMaximumScale(10f);
        if (getArguments().getBoolean("iswebstore", false)) {
            ImageLoader.with(getContext()).manager().load(new S3FileTransfer(getContext()).presignUrl(path)).listener(this).into(imageView);
        } else if (path != null && new File(path).isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        return rootView;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        // Returning false lets Glide carry on with its default failure handling.
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        // Glide sets the drawable asynchronously, so the attacher must re-read it; otherwise zoom
        // and pan would work against the empty view. Returning false still lets Glide set the
        // drawable on the target.
        zoomer.update();
        return false;
    }
}
