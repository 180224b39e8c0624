/*
 * On each tap, moves the cursor to the end of the text. It then passes the tap on to the edit
 * text's own clickListener, if one is set.
 */
package com.telbeto.edusports.views;

import android.view.View;

class EditTextClickListener implements View.OnClickListener
{
    final ExtendedEditText editText;
    EditTextClickListener(ExtendedEditText edtext)
    {
        editText = edtext;
    }
    @Override
    public void onClick(View view) {
       editText.setSelection(editText.getText().length());
        if(editText.clickListener!=null)
        {
            editText.clickListener.onClick(view);
        }
    }

}
