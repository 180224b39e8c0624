/*
 * Asks the user to confirm blocking the chat partner. Only the Ok button acts, through
 * BlockUserConfirmListener; Cancel has a null listener and just closes the dialog.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

class PvBlockListener implements View.OnClickListener {
        final KastChatActivity activity;

        PvBlockListener(KastChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder chatBlockBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            chatBlockBuilder.setTitle("Block User?");
            chatBlockBuilder.setMessage("Are you sure you want to block the user ");
            chatBlockBuilder.setNegativeButton("Cancel", null);
            chatBlockBuilder.setPositiveButton("Ok", new BlockUserConfirmListener(this));
            // show() creates and displays the dialog in one call.
            chatBlockBuilder.show();

        }
    }
