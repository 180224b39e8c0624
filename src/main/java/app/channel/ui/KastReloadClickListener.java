/*
 * Click handler that retries loading the fragment's current kast, showing the host's progress
 * indicator first.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.KastActivity;

class KastReloadClickListener implements View.OnClickListener {
    final GenericChannelFragment fragment;

    KastReloadClickListener(GenericChannelFragment genericChannelFragment){

        fragment = genericChannelFragment;
    }

    /**
     * Assumes the host activity is a KastActivity.
     */
    @Override
    public void onClick(View v) {
        ((KastActivity) fragment.getActivity()).showKastProgress();
        // kastIdText must hold a decimal long, because Long.parseLong throws NumberFormatException
        // on any other text.
        fragment.loadKast(fragment.kastId, Long.parseLong(fragment.kastIdText), fragment.sourceIndex);
    }
}
