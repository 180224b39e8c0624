/*
 * Keyboard listener for the submitted-forms search box: the search action filters the forms by the
 * box's current text.
 */
package app.channel.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telbeto.edusports.R;

class FormSearchActionListener implements TextView.OnEditorActionListener
    {final SubmittedFormsFragment fragment;

     FormSearchActionListener(SubmittedFormsFragment submittedFormsFragment)
     {
      fragment=submittedFormsFragment;
     }

     @Override
     public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
     {
      // Only the search action is consumed; any other action returns false, so the editor's
      // default handling still runs.
      if (actionId == EditorInfo.IME_ACTION_SEARCH)
      {

       EditText edTx=(EditText) fragment.requireActivity().findViewById(R.id.home_search_txt);

       fragment.filterForms(edTx.getText().toString());
       return true;
      }
       return false;

     }
    }
