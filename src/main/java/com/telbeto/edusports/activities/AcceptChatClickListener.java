/*
 * Shows a confirmation dialog when the accept-chat control is tapped. Only the positive button
 * does further work, handing off to an AcceptChatOkListener that receives this listener and so can
 * reach its activity.
 */
package com.telbeto.edusports.activities;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.telbeto.edusports.R;

class AcceptChatClickListener implements View.OnClickListener
{

    final KastChatActivity activity;


    AcceptChatClickListener(KastChatActivity kastchatactivity)
    {
        activity = kastchatactivity;
    }

    public void onClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle("Accept Private Chat?");
        builder.setMessage((new StringBuilder()).append("Are you sure you want to Accept ").toString());
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new AcceptChatOkListener(this));
        builder.show();
    }
}
