/*
 * Copies each frame of an integer ValueAnimator into the alpha of the edit text's hint paint. The
 * update is skipped at API 10 and below, and the view is not invalidated here.
 */
package com.telbeto.edusports.views;

import android.animation.ValueAnimator;
import android.os.Build;

class AlphaAnimationListener implements  ValueAnimator.AnimatorUpdateListener
{
    final ExtendedEditText editText;
    AlphaAnimationListener(ExtendedEditText edtext)
    {
        editText = edtext;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if(Build.VERSION.SDK_INT>10)
        {
            // The cast needs an int-valued animator; any other value type throws
            // ClassCastException.
            Integer value = (Integer) valueAnimator.getAnimatedValue();
            editText.hintPaint.setAlpha(value);
        }
    }

}
