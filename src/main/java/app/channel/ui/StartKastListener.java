package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class StartKastListener implements View.OnClickListener {
    final ContactFragment fragment;

    StartKastListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        ((KastActivity) fragment.getActivity()).hideKeyboard();
        // This requires a KastActivity host. parseLong throws if linkedChannelId is not a
        // decimal number.
        fragment.handleChannelAction(fragment.linkType,
                Long.parseLong(fragment.linkedChannelId),
                fragment.linkId);
    }
}
