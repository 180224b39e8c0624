package com.telbeto.edusports.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a bitmap (a camera result) as a JPEG file the editors can open. */
public class ImageEncoder {
    private final Context context;

    public ImageEncoder(Context context) {
        this.context = context;
    }

    /** Writes files/LK/imageprocesser/<millis>.jpeg and returns its path, or "" when it cannot. */
    public String saveBitmap(Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "LK/imageprocesser");
        File file = new File(dir, System.currentTimeMillis() + ".jpeg");
        if (bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) return "";
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return "";
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return "";
        }
        return file.getPath();
    }
}
