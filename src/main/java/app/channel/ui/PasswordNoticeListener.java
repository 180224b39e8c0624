package app.channel.ui;

import android.view.View;
import android.widget.Toast;

class PasswordNoticeListener implements View.OnClickListener {
    final SubscribeFragment fragment;

    PasswordNoticeListener(SubscribeFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        // This is informational only. The click shows a toast and changes no subscription state.
        fragment.coreSettings.showToast("Requires password to subscribe", Toast.LENGTH_SHORT);
    }
}
