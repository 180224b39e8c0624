package app.channel.ui;

import com.telbeto.edusports.activities.KastActivity;

class KastPermissionRunnable2 implements Runnable {
    final EventBridge owner;

    KastPermissionRunnable2(EventBridge channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {

        // Assumes the host is a KastActivity. The location field is filled only when
        // checkPermission(104) returns true.
        if ((((KastActivity) owner.fragment.getActivity())).checkPermission(104)) {

            owner.fragment.sendWithLocation();
        }

    }
}
