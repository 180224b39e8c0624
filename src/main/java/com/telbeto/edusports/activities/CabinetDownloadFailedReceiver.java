package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Tells the user that a cabinet file could not be downloaded and redraws the rows, so the file's
 * row offers the download again.
 */
class CabinetDownloadFailedReceiver extends BroadcastReceiver {
    final CabinetExpandableListView cabinetView;

    CabinetDownloadFailedReceiver(CabinetExpandableListView cabinetView) {
        this.cabinetView = cabinetView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppCore.instance.utils.showToast(cabinetView.getString(R.string.toast_download_failed), Toast.LENGTH_SHORT);
        if (!cabinetView.searchActive) {
            cabinetView.allItems.clear();
            cabinetView.refreshView();
        }
    }
}
