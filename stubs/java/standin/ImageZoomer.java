// Stand-in for the pinch-zoom library that MediaFragment(2) and MediaPlayerActivity attach to their image
// views (no package registry serves it): the image starts fitted to the view, centred, and zooms with
// two fingers between the minimum and maximum scale; one finger drags it while zoomed in. Only the
// members those screens call.
package standin;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/** Pinch-zoom and drag for an ImageView; update() fits the image again (after a new image). */
public class ImageZoomer implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    final ImageView view;
    final ScaleGestureDetector scaleDetector;
    final Matrix matrix = new Matrix();
    float minScale = 1f, maxScale = 3f, scale = 1f, lastX, lastY;

    public ImageZoomer(ImageView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(), this);
        view.setOnTouchListener(this);
        update();
    }

    public void setMinimumScale(float min) {
        minScale = min;
    }

    public void setMaximumScale(float max) {
        maxScale = max;
    }

    /** Fits the current image into the view, centred, at scale 1. */
    public void update() {
        Drawable image = view.getDrawable();
        if (image == null || view.getWidth() == 0 || image.getIntrinsicWidth() <= 0) return;
        matrix.setRectToRect(new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight()),
                new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view.getScaleType() != ImageView.ScaleType.MATRIX) update();
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            view.setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = Math.max(minScale / scale, Math.min(maxScale / scale, detector.getScaleFactor()));
        scale *= factor;
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
