/*
 * Glide transformation that crops the centred square of the source and draws it as a filled circle
 * on a bitmap. The bitmap comes from the pool when one is available. The requested outWidth and
 * outHeight are not used: the result's side is always the source's shorter side.
 */
package com.telbeto.edusports.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Glide transformation that shows a photo as a circle (a centred square, cropped round). */
public class PhotoRequestListener extends BitmapTransformation {

    public PhotoRequestListener(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Reuses a pooled bitmap of the right size when the pool has one, instead of allocating a
        // new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // Centres the crop: a 400x300 source gives size 300, x offset (400-300)/2 = 50 and y
        // offset 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        // The circle is centred at (radius, radius) and fills the square from edge to edge.
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id as part of the cache key, so it must change if the drawing changes.
        return "PhotoRequestListener.circle";
    }
}
