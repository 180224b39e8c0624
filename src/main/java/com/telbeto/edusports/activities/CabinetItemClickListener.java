/*
 * Opens the tapped cabinet-list entry. Type 0 entries are cabinets: they open in place after
 * search is closed, the view is reset and the toolbar title is set. Type 1 entries open their link
 * with the entry title.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import shared.core.app.model.ListItem;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class CabinetItemClickListener implements AdapterView.OnItemClickListener {
        final CabinetListActivity activity;

        CabinetItemClickListener(CabinetListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListItem entry = (ListItem) parent.getItemAtPosition(position);
            switch (entry.type) {
                case 0:
                    // Only an entry that is both restricted and at access level 0 is refused. A
                    // restricted entry with any other level opens, and so does an unrestricted
                    // one.
                    if (!(entry.restricted && entry.accessLevel == 0)) {

                        if (activity.findViewById(R.id.search_view).getVisibility() == View.VISIBLE) {
                            activity.closeSearch(true);
                        }

                        activity.resetView();

                        // Set Cabinet Name
                        ((TextView) activity.findViewById(R.id.a_h_toolbar_title)).setText(entry.name);

                        // Open new cabinet
                        activity.openCabinet(entry.id);
                    } else {
                        AppCore.AppState.notifier.showToast("Access Restricted", 0);
                    }
                    break;
                // Type 1 is the last case and needs no break. Any other type value falls through
                // the switch and does nothing.
                case 1:
                    // Open Link
                    activity.openLink(entry.link.url, entry.title);
            }

        }


    }
