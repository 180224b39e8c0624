/*
 * Runnable that loads directory results for the current search text and last query, broadcasts
 * LOAD_COMPLETE with SETSORTABLE true, then shows the list holder and attaches the list view to
 * it.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.basecore.AppCore;

class DirectoryLoadTask implements Runnable {
	final DirectoryActivity directoryActivity;
	
	DirectoryLoadTask(DirectoryActivity directory){
		directoryActivity = directory;
	}

	@Override
	public void run() {
	    directoryActivity.dataLoader.load(directoryActivity.searchText, directoryActivity.lastQuery, false);
            AppCore.AppState.sendBroadcast(new Intent("LOAD_COMPLETE")
            		.putExtra("SETSORTABLE", true));
	    directoryActivity.listHolder.setVisibility(View.VISIBLE);
	    directoryActivity.listHolder.setListView(directoryActivity.listView);
	}
}
