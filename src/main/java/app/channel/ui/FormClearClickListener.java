/*
 * Click handler that empties the activity's search box and then filters the submitted forms with
 * an empty query.
 */
package app.channel.ui;

import android.view.View;
import android.widget.EditText;

import com.telbeto.edusports.R;

/**
 * Clears the search box and shows every submitted form again.
 */
class FormClearClickListener implements View.OnClickListener {
    final SubmittedFormsFragment fragment;

    FormClearClickListener(SubmittedFormsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((EditText) fragment.requireActivity().findViewById(R.id.home_search_txt)).setText("");
        // filterForms is the entry point the search listeners also use; here it gets the empty
        // string, not text read back from the box.
        fragment.filterForms("");
    }
}
