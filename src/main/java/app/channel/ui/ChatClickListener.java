package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

/** Opens the chat of the kast shown. */
class ChatClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    ChatClickListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((KastActivity) fragment.getActivity()).onKastButtonClicked();
    }
}
