/*
 * Dialog button handler that closes the dialog it belongs to when clicked, doing nothing else.
 */
package com.telbeto.edusports.activities;

import android.content.DialogInterface;

class CabinetDismissListener implements DialogInterface.OnClickListener {
	final CabinetExpandableListView cabinetView;
	
	CabinetDismissListener(CabinetExpandableListView listView){
		cabinetView = listView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
	}
}
