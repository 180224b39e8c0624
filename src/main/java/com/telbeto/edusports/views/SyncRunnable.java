/*
 * Opens a ChannelDatabase with the context of the form behind the given ResponseHandler and runs
 * its sync; both response handlers run it on a new Thread.
 */
package com.telbeto.edusports.views;

import com.telbeto.edusports.core.ChannelDatabase;

class SyncRunnable implements Runnable
{
    final ResponseHandler owner;
    SyncRunnable(ResponseHandler owner)
    {
        this.owner = owner;
    }
    @Override
    public void run() {
        ChannelDatabase sdb = new ChannelDatabase(owner.owner.context);
        sdb.sync();
    }
}
