package app.channel.ui;

import android.view.View;
import android.widget.EditText;

import com.telbeto.edusports.R;

/**
 * The search button of the submitted forms: filters by the text in the activity's search box.
 */
class FormSearchClickListener implements View.OnClickListener {
    final SubmittedFormsFragment fragment;

    FormSearchClickListener(SubmittedFormsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.filterForms(((EditText) fragment.requireActivity().findViewById(R.id.home_search_txt)).getText().toString());
    }
}
