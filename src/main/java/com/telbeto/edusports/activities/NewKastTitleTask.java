/*
 * Copies the activity's kastTitle into the new-kast title field. It is packaged as a Runnable so
 * it can be posted and run later rather than called directly.
 */
package com.telbeto.edusports.activities;

import android.widget.EditText;

import com.telbeto.edusports.R;

class NewKastTitleTask implements Runnable {
        final ComposeMessageHolder holder;

        NewKastTitleTask(ComposeMessageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            ((EditText) holder.activity.findViewById(R.id.newk_title)).setText(holder.activity.kastTitle);
        }
    }
