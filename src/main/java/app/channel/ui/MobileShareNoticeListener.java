package app.channel.ui;

import android.view.View;
import android.widget.Toast;

class MobileShareNoticeListener implements View.OnClickListener {
    final SubscribeFragment fragment;

    MobileShareNoticeListener(SubscribeFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // This is informational only. The click shows a toast and changes no subscription state.
        fragment.coreSettings.showToast("Mobile Number will be shared to channel admin on subscription", Toast.LENGTH_SHORT);
    }
}
