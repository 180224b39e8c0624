package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class StartKastListener implements View.OnClickListener {
    final ContactFragment fragment;

    StartKastListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        ((KastActivity) fragment.getActivity()).hideKeyboard();
        // This requires a KastActivity host. parseLong throws if serverChannelIdText is not a
        // decimal number.
        fragment.openChannel(fragment.channelTitle,
                Long.parseLong(fragment.serverChannelIdText),
                fragment.channelExtra);
    }
}
