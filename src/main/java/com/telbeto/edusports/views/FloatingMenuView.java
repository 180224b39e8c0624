package com.telbeto.edusports.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telbeto.edusports.R;

/** The menu a floating button opens (its content view given); it closes when the page scrolls. */
public class FloatingMenuView {
    final PopupWindow window;
    public boolean isShowing;

    public FloatingMenuView(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.chat_popup_window_animation);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
        isShowing = true;
    }

    public void dismiss() {
        window.dismiss();
        isShowing = false;
    }
}
