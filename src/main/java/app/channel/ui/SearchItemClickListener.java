/*
 * Opens the submitted form behind a tapped search result.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;

import app.channel.model.KastMessage;

class SearchItemClickListener implements AdapterView.OnItemClickListener
    {
     final SubmittedFormsFragment fragment;

     SearchItemClickListener(SubmittedFormsFragment submittedFormsFragment)
     {
      fragment=submittedFormsFragment;
     }

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id)
     {

      // The row is read back from the adapter by position and cast, so the list's adapter must
      // hold KastMessage items.
      KastMessage kastMessage=(KastMessage)parent.getItemAtPosition(position);
      fragment.openForm(kastMessage);
     }
    }
