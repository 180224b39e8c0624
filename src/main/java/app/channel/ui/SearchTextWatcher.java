/*
 * Shows the activity's clear button while the search text is non-empty and hides it once the text
 * is emptied; only afterTextChanged does any work.
 */
package app.channel.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telbeto.edusports.R;

class SearchTextWatcher implements TextWatcher
    {
    final Fragment fragment;

    SearchTextWatcher(Fragment submittedFormsFragment)
    {
        fragment=submittedFormsFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        if(editable.length()>0)
        {
            // isAdded guards requireActivity, which throws for a detached fragment; text changes
            // while detached are ignored.
            if(fragment.isAdded())
            {
                // The button is looked up in the whole activity, not the fragment's view, so the
                // activity layout must contain clearBtn.
                View clearBtn = (View) fragment.requireActivity().findViewById(R.id.clearBtn);
                clearBtn.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(fragment.isAdded())
            {
                View clearBtn = (View) fragment.requireActivity().findViewById(R.id.clearBtn);
                clearBtn.setVisibility(View.GONE);
            }
        }
    }
}
