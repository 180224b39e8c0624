package com.telbeto.edusports.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text whose hint floats above the text once something is typed: the hint's size, alpha and
 * lift (animatedValues[0], 0 inside the field to 1 above it) are animated by the view's animation
 * listeners. A click or long click puts the cursor at the end; a click listener set by the screen
 * is called after that.
 */
public class ExtendedEditText extends AppCompatEditText {

    Paint hintPaint;
    Float[] animatedValues = {0f};
    View.OnClickListener clickListener;
    private CharSequence floatingHint;
    private boolean floated;

    public ExtendedEditText(Context context) {
        this(context, null);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        floatingHint = getHint();
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(getCurrentHintTextColor());
        hintPaint.setTextSize(getTextSize());
        hintPaint.setAlpha(0);
        setPadding(getPaddingLeft(), getPaddingTop() + Math.round(getTextSize() * 0.75f), getPaddingRight(), getPaddingBottom());
        super.setOnClickListener(new EditTextClickListener(this));
        setOnLongClickListener(new EditTextLongClickListener(this));
        floatHint(length() > 0);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Called by the super constructor too, before the paint exists.
        if (hintPaint != null) floatHint(text.length() > 0);
    }

    private void floatHint(boolean up) {
        if (up == floated || floatingHint == null) return;
        floated = up;
        setHint(up ? null : floatingHint);
        ValueAnimator size = ValueAnimator.ofFloat(hintPaint.getTextSize(), up ? getTextSize() * 0.75f : getTextSize());
        size.addUpdateListener(new TextSizeAnimationListener(this));
        ValueAnimator alpha = ValueAnimator.ofInt(hintPaint.getAlpha(), up ? 255 : 0);
        alpha.addUpdateListener(new AlphaAnimationListener(this));
        ValueAnimator lift = ValueAnimator.ofFloat(animatedValues[0], up ? 1f : 0f);
        lift.addUpdateListener(new ArrayAnimationListener(this, 0));
        for (ValueAnimator a : new ValueAnimator[]{size, alpha, lift}) {
            a.setDuration(200);
            a.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (floatingHint == null || animatedValues[0] == 0f) return;
        float base = getBaseline(), top = hintPaint.getTextSize() + getScrollY();
        canvas.drawText(floatingHint.toString(), getCompoundPaddingLeft() + getScrollX(),
                base + (top - base) * animatedValues[0], hintPaint);
    }
}
