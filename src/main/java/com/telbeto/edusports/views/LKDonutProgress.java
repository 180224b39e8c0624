/*
 * A View that draws a grey full ring with a blue arc over it, sized by progress against max, and a
 * centred percentage label. setMax and setProgress only store their values and invalidate, so all
 * the work happens in onDraw. A max of 0 draws no arc and shows "0%".
 */
package com.telbeto.edusports.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with progress, the percentage written in its middle. */
public class LKDonutProgress extends View {
    final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF box = new RectF();
    /**
     * progress is not clamped, so a value above max draws a full ring and a label over 100%.
     */
    int max = 100, progress;

    public LKDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc box by the stroke width so the ring is not clipped at the view's edges.
        float inset = ring.getStrokeWidth();
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(box, 0, 360, false, ring);
        ring.setColor(Color.parseColor("#FF3F51B5"));
        // The arc starts at the top (−90°) and turns clockwise; progress 25 of max 100 sweeps 90°.
        canvas.drawArc(box, -90, max == 0 ? 0 : 360f * progress / max, false, ring);
        // Integer division, so 1 of 3 shows "33%". Subtracting half of ascent plus descent centres
        // the text vertically.
        canvas.drawText((max == 0 ? 0 : progress * 100 / max) + "%", getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
