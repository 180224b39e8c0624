/*
 * Sends Back presses on a dialog to the cabinet list view's onBackPressed and consumes them; other
 * keys return false and get the dialog's default handling.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CabinetKeyListener implements DialogInterface.OnKeyListener {
	final CabinetExpandableListView cabinetView;
	
	CabinetKeyListener(CabinetExpandableListView view){
		cabinetView = view;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	cabinetView.onBackPressed();
    	    return true;
        } 
        return false;
	}
}
