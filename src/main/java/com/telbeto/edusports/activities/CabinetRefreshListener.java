/*
 * Closes the cabinet search on click, passing true to closeSearch just as the cabinet item-click
 * path does.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class CabinetRefreshListener implements View.OnClickListener {
        final CabinetListActivity activity;

        CabinetRefreshListener(CabinetListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.closeSearch(true);
        }
    }
