package app.channel.ui;

import com.telbeto.edusports.activities.KastActivity;

class KastPermissionRunnable2 implements Runnable {
    final ChannelFragment owner;

    KastPermissionRunnable2(ChannelFragment channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {

        // Assumes the host is a KastActivity. The file picker opens only when hasPermission(104)
        // returns true.
        if ((((KastActivity) owner.contentFragment.getActivity())).hasPermission(104)) {

            owner.contentFragment.pickKastFile();
        }

    }
}
