package app.channel.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back dismisses fragment.dialog and is consumed, so the first back event closes it. Other keys
 * get the default handling.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
    {
    final KastFragment fragment;
    DialogKeyListener(KastFragment kastFragment)
    {
        fragment=kastFragment;
    }
     @Override
     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
     {
      if(keyCode==KeyEvent.KEYCODE_BACK)
      {
       fragment.dialog.dismiss();
       return true;
      }

      return false;
     }
    }
