package com.telbeto.edusports.videocompression;

import android.content.Context;
import android.net.Uri;

import com.telbeto.edusports.utils.ContentUriResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The file path of a picked video: its own path, the provider's file, or else a copy in the cache. */
public class VideoPathResolver {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return "";
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = new ContentUriResolver(context).getPath(uri);
        return path.isEmpty() ? copy(context, uri) : path;
    }

    /** Providers that name no file still give the stream; "" when that fails too. */
    private static String copy(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "video-" + System.currentTimeMillis() + ".mp4");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return "";
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return "";
        }
    }
}
