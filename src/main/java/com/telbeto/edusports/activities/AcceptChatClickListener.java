package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class AcceptChatClickListener implements View.OnClickListener
{

    final KastChatActivity activity;


    AcceptChatClickListener(KastChatActivity kastchatactivity)
    {
        activity = kastchatactivity;
    }

    /**
     * Asks for confirmation; only Ok runs AcceptChatOkListener, and Cancel has no listener of its
     * own.
     */
    public void onClick(View view)
    {
        androidx.appcompat.app.l.a_2 builder = new androidx.appcompat.app.l.a_2(activity.context, R.style.MyAlertDialogStyle);
        builder.b("Accept Private Chat?");
        builder.a((new StringBuilder()).append("Are you sure you want to Accept ").toString());
        builder.a("Cancel", null);
        builder.c("Ok", new AcceptChatOkListener(this));
        builder.c();
    }
}
