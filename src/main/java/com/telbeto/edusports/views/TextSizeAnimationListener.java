/*
 * Applies each frame of a float ValueAnimator as the hint paint's text size, skipped at API 10 and
 * below. It invalidates the edit text on every frame so it redraws.
 */
package com.telbeto.edusports.views;

import android.animation.ValueAnimator;
import android.os.Build;

class TextSizeAnimationListener implements  ValueAnimator.AnimatorUpdateListener
{
    final ExtendedEditText editText;
    TextSizeAnimationListener(ExtendedEditText edtext)
    {
        editText = edtext;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if(Build.VERSION.SDK_INT>10)
        {
            // The unboxing cast needs a float-valued animator; any other value type throws
            // ClassCastException.
            editText.hintPaint.setTextSize((float)valueAnimator.getAnimatedValue());
        }
        editText.invalidate();
    }

}
