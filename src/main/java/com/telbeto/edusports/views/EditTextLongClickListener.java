/*
 * On long press, moves the cursor to the end and returns true to consume the event, so the view's
 * own long-press handling does not run.
 */
package com.telbeto.edusports.views;

import android.view.View;

class EditTextLongClickListener implements View.OnLongClickListener
{
    final ExtendedEditText editText;
    EditTextLongClickListener(ExtendedEditText edtext)
    {
        editText = edtext;
    }
    @Override
    public boolean onLongClick(View view) {
        editText.setSelection(editText.getText().length());
        return true;
    }
}
