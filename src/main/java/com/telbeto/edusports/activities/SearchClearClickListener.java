/*
 * Empties the search box and, when the configured searchMode is 1 or higher, reruns the search
 * with an empty query.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class SearchClearClickListener implements View.OnClickListener{
	final SearchActivity activity;

	SearchClearClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((TextView)activity.findViewById(R.id.asc_searchText)).setText("");
		// With searchMode 0 only the text is cleared, and the results stay as they were.
		if(AppCore.AppState.config.searchMode >= 1){
			activity.search("");
		}
	}
}
