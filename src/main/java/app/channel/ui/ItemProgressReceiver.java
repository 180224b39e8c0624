/*
 * Updates its owner's progress view on each broadcast. A matching itemId extra (default 0) sets
 * state 1, and the progress bar is reset to 0 in every case.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemProgressReceiver extends BroadcastReceiver {

    final ItemProgressOwner owner;

    ItemProgressReceiver(ItemProgressOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            long ditemid = intent.getLongExtra("itemId",0);
        if(ditemid==owner.itemId) {
            owner.progressState =1;
            owner. progressView.setState(owner.progressState);
        }
            owner.progressView.setProgressBar(0);
    }
}
