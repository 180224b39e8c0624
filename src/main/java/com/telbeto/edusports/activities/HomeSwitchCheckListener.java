/*
 * Passes the home screen switch state to the inbox fragment currently in the main container, as
 * its adapter option.
 */
package com.telbeto.edusports.activities;

import android.widget.CompoundButton;

import app.channel.ui.KastInboxFragment;

import com.telbeto.edusports.R;

class HomeSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HomeActivity activity;

    HomeSwitchCheckListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The fragment is looked up on each change, so the container must hold a KastInboxFragment
        // at that time.
        KastInboxFragment kastInboxFragment = (KastInboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ah_container);
        kastInboxFragment.setAdapterOption(isChecked);
    }

}
