/*
 * Runs the directory search when the keyboard's Search action fires on the field and returns true
 * to consume it; other editor actions return false and keep their default behaviour.
 */
package com.telbeto.edusports.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DirectoryEditorActionListener implements TextView.OnEditorActionListener {
	final DirectoryActivity directoryActivity;
	
	DirectoryEditorActionListener(DirectoryActivity directory){
		directoryActivity = directory;

	}

	@Override
	public boolean onEditorAction(TextView field, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			directoryActivity.onSearchAction(field);
			
			return true;
		}
		return false;
	}
}
