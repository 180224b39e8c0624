package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class ModeClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    ModeClickListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        // The fragment's mode and the activity's mode are kept equal. This requires a KastActivity
        // host.
        fragment.mode = 1;
        ((KastActivity) fragment.getActivity()).mode = 1;

        // A null or pending channel state shows the form list with both flags set.
        if(fragment.channelState == null || fragment.channelState.pending)
            fragment.formList.showFormList(true,true);
        else
            fragment.formList.showFormList();
    }
}
