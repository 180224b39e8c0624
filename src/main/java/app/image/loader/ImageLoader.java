package app.image.loader;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Loads remote images into views through Glide, with one request manager for the whole app (what
 * Glide.with gives for the application context; Glide.with itself needs the support library).
 */
public class ImageLoader {
    private static RequestManager manager;

    private ImageLoader() {
    }

    public static synchronized ImageLoader with(Context context) {
        if (manager == null) {
            manager = new RequestManager(context.getApplicationContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            });
        }
        return new ImageLoader();
    }

    public static ImageLoader from(Context context) {
        return with(context);
    }

    /** The request manager itself, for loads with a listener or from a file. */
    public RequestManager manager() {
        return manager;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(manager.load(url));
    }
}
