package com.telbeto.edusports.views;

import android.view.View;

/**
 * A long press on a file row is left to the list it sits in (selection of messages): it is
 * passed on to the row's parent.
 */
class ItemLongClickListener implements View.OnLongClickListener {
    final FileItemView owner;

    ItemLongClickListener(FileItemView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        View parent = (View) v.getParent();
        return parent != null && parent.performLongClick();
    }
}
