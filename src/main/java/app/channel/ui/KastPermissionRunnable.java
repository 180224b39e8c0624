package app.channel.ui;

import com.telbeto.edusports.activities.KastActivity;

class KastPermissionRunnable implements Runnable {
    final EventBridge owner;

    KastPermissionRunnable(EventBridge channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {

        // Assumes the host is a KastActivity. The form is sent with the location only when
        // checkPermission(104) returns true.
        if ((((KastActivity) owner.fragment.getActivity())).checkPermission(104)) {

            owner.fragment.submitWithLocation();
        }
    }
}
