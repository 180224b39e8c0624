package app.channel.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back dismisses the page's progress dialog and is consumed, so the first back event closes it. Other keys
 * get the default handling.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
    {
    final ContactFragment fragment;
    DialogKeyListener(ContactFragment kastFragment)
    {
        fragment=kastFragment;
    }
     @Override
     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
     {
      if(keyCode==KeyEvent.KEYCODE_BACK)
      {
       ContactFragment.progressDialog.dismiss();
       return true;
      }

      return false;
     }
    }
