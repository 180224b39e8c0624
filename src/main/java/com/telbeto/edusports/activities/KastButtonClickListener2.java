/*
 * Reports a click to the activity's clickCallback as onFormCancel with the clicked view's id. With
 * no callback set, the click is ignored.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class KastButtonClickListener2 implements View.OnClickListener
{

    final KastActivity activity;


    KastButtonClickListener2(KastActivity kastactivity)
    {
        activity = kastactivity;
    }

    public void onClick(View view)
    {
        if(activity.clickCallback != null)
            activity.clickCallback.onFormCancel(view.getId());
    }
}
