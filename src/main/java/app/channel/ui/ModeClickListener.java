package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class ModeClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    ModeClickListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // The fragment's draft flag and the activity's form action are set together. This
        // requires a KastActivity host.
        fragment.saveAsDraft = 1;
        ((KastActivity) fragment.getActivity()).formAction = 1;

        // A null or already submitted survey is asked for its data with both flags set; otherwise
        // its data is kept as a draft.
        if(fragment.channelState == null || fragment.channelState.submitted)
            fragment.formPlayer.submitForm(true,true);
        else
            fragment.formPlayer.saveDraft();
    }
}
