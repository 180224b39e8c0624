/*
 * Writes each frame of a float ValueAnimator into one slot of the edit text's animatedValues
 * array, picked by the index given at construction, so several animators can share the array.
 */
package com.telbeto.edusports.views;

import android.animation.ValueAnimator;
import android.os.Build;

class ArrayAnimationListener implements  ValueAnimator.AnimatorUpdateListener
{
    final int index;
    final ExtendedEditText editText;
    ArrayAnimationListener(ExtendedEditText edtext,int i)
    {
        editText = edtext;
        index = i;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if(Build.VERSION.SDK_INT>10)
        {
            Float value = (Float) valueAnimator.getAnimatedValue();
            editText.animatedValues[index] = value;
        }
        // Runs on every API level, even when the value write was skipped.
        editText.invalidate();
    }

}
