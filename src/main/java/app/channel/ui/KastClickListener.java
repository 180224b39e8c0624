/*
 * Click handler that toggles the kast menu, but only when the fragment is hosted by a
 * KastActivity.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class KastClickListener implements View.OnClickListener {
    final GenericChannelFragment fragment;

    KastClickListener(GenericChannelFragment genericChannelFragment){

        fragment = genericChannelFragment;
    }

    @Override
    public void onClick(View v) {
        // instanceof is false for a null activity, so a detached fragment makes the click a no-op.
        if (fragment.getActivity() instanceof KastActivity)
            ((KastActivity) fragment.getActivity()).toggleKastMenu();
    }
}
