/*
 * For broadcasts about the inbox fragment's own server channel, clears prevKastRequested and hides
 * both footer progress bars. When the haskast extra is not 1, it also hides the footer views and
 * shows a toast. It then unregisters the fragment's prevKastStatusReceiver if it is still
 * registered.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class KastNoticeReceiver extends BroadcastReceiver {
    final KastInboxFragment fragment;

    KastNoticeReceiver(KastInboxFragment f) { this.fragment = f; }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getLongExtra("serverchannelid",0)== fragment.serverChannelId) {
            fragment.prevKastRequested = false;
            // footerView is touched only when footerLayout exists, so the two are expected to be
            // set together.
            if(fragment.footerLayout != null) {
                fragment.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);
                fragment.footerView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.GONE);
                if(intent.getIntExtra("haskast",0)!=1){
                    fragment.footerView.setVisibility(View.GONE);
                    fragment.footerLayout.setVisibility(View.GONE);
                    fragment.footerView.findViewById(R.id.kib_lv_footer_title).setVisibility(View.GONE);
                    fragment.session.showToast(context.getResources().getString(R.string.toast_noprvkast),0);
                }
            }
            // Resetting prevReceiverRegistered keeps a later broadcast from unregistering the
            // receiver a second time.
            if(fragment.prevReceiverRegistered) {
                LocalBroadcastManager.getInstance(fragment.getActivity()).unregisterReceiver(fragment.prevKastStatusReceiver);
                fragment.prevReceiverRegistered=false;
            }
        }
    }
}
