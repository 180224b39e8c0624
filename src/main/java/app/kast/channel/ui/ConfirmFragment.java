package app.kast.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The server's subscription filters of the channel arrived (LK.SUB.FILTER.UPDATE): stop waiting and go home. */
class ConfirmFragment extends BroadcastReceiver {
    final SettingsFragment fragment;

    ConfirmFragment(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        if (fragment.getActivity() != null) {
            fragment.openHomeChannelList();
        }
    }
}
