package app.image.loader;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** One image load: optionally past the caches, then into a view. */
public class ImageRequest {
    private DrawableRequestBuilder<String> request;

    ImageRequest(DrawableRequestBuilder<String> request) {
        this.request = request;
    }

    /** A skipped cache neither serves nor keeps the image, so a changed image at the same URL shows. */
    public ImageRequest skipCache(boolean skip) {
        if (skip) request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
