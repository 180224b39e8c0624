/*
 * When run, asks the owning activity for permission check 104 and calls requestLocation only if
 * that check returns true.
 */
package com.telbeto.edusports.activities;

class ReplyPermissionRunnable implements Runnable
{

    final ComposeMessageHolder owner;


    ReplyPermissionRunnable(ComposeMessageHolder composemessagelistener)
    {
        owner = composemessagelistener;
    }

    public void run()
    {
        if(owner.activity.checkPermission(104))
            owner.activity.requestLocation();
    }
}
