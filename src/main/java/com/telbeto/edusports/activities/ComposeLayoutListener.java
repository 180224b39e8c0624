package com.telbeto.edusports.activities;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.ViewUtils;

/**
 * Adjusts compose toolbar visibility when the keyboard is shown/hidden.
 * Shows the control panel when the keyboard is closed, hides it while typing.
 */
class ComposeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ComposeMessageActivity activity;
    final View view;

    ComposeLayoutListener(ComposeMessageActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        // The root view's height minus this view's height approximates the keyboard's height.
        int heightDiff = view.getRootView().getHeight() - view.getHeight();

        //check whether this a view layout change caused by keyboard open or close
        boolean isKeyBoardShow = heightDiff > ViewUtils.dpToPx(activity.context, 200.0F);
        if (isKeyBoardShow) {
            // Only VISIBLE and GONE are switched. A panel set INVISIBLE elsewhere is left as it
            // is.
            if (activity.findViewById(R.id.newk_footerbtnparent).getVisibility() == View.VISIBLE)
                activity.findViewById(R.id.newk_footerbtnparent).setVisibility(View.GONE);
        } else {
            if (activity.findViewById(R.id.newk_footerbtnparent).getVisibility() == View.GONE)
                activity.findViewById(R.id.newk_footerbtnparent).setVisibility(View.VISIBLE);
        }
    }
}
