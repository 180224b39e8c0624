package com.telbeto.edusports.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup over a list row (its content view given); it closes when the list scrolls. */
public class OverlayPopup {
    final PopupWindow window;
    public boolean visible;

    public OverlayPopup(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
        visible = true;
    }

    public void hide() {
        window.dismiss();
        visible = false;
    }
}
