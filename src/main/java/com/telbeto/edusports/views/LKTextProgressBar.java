/*
 * Draws the bar's whole-number percentage, centred in black, on top of the normal horizontal
 * progress drawing.
 */
package com.telbeto.edusports.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar that writes its percentage over itself. */
public class LKTextProgressBar extends ProgressBar {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LKTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of 0 shows 0%; otherwise integer maths truncates, so 30 of 120 gives 25.
        int percent = getMax() == 0 ? 0 : getProgress() * 100 / getMax();
        // Ascent is negative, so ascent -14 and descent 4 put the baseline 5 px below the middle,
        // centring the text.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
