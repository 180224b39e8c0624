/*
 * Confirm button of a dialog with a text field. Non-blank text is URL-encoded into the settings
 * fragment's introDataEncoded and the subscribe request starts with progress shown. Blank text
 * shows a toast and hides the keyboard.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.telbeto.edusports.R;

import java.net.URLEncoder;

public class ReplyDialogClickListener implements DialogInterface.OnClickListener
    {
     final SettingsFragment.SubscribeHandler handler;
     final EditText input;

     public ReplyDialogClickListener(SettingsFragment.SubscribeHandler subscribeHandler,EditText text)
     {
      handler=subscribeHandler;
      input=text;
     }

     @Override
     public void onClick(DialogInterface dialogInterface, int i)
     {
      // Text that is empty after trimming counts as blank, but non-blank text is stored untrimmed.
      if(!input.getText().toString().trim().isEmpty())
      {
       handler.settingsFragment.introDataEncoded = input.getText().toString();
       try
       {
        // UTF-8 form encoding turns spaces into '+' and reserved characters into %XX, e.g. "hi
        // there" becomes "hi+there"; if encoding throws, the raw text stays.
        handler.settingsFragment.introDataEncoded = URLEncoder.encode(handler.settingsFragment.introDataEncoded, "UTF-8");
       }
       catch (Exception e)
       {

       }

       handler.subscribeWithProgress(true);

      }
      else
      {
       handler.settingsFragment.coreSettings.showToast(handler.settingsFragment.getString(R.string.toast_msgsend),1);
       handler.settingsFragment.coreSettings.setKeyboardVisible(handler.settingsFragment.getActivity(),false);
      }

     }
    }
