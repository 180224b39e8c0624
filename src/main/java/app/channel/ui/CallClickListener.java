package app.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the dialer on the kast's call-back number. */
class CallClickListener implements View.OnClickListener {
    final ContactFragment fragment;
    final String number;

    CallClickListener(ContactFragment fragment, String number) {
        this.fragment = fragment;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
