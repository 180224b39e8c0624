/*
 * Home refresh click: clears the inbox selection, then refreshes the home screen.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.channel.ui.KastInboxFragment;

import com.telbeto.edusports.R;

class HomeClickListener2 implements View.OnClickListener {
	final HomeActivity homeActivity;
	
	HomeClickListener2(HomeActivity home){
		homeActivity = home;

	}

	@Override
	public void onClick(View v) {
		// The fragment in ah_container is cast to KastInboxFragment, so this handler expects the
		// inbox to be showing there.
		Fragment fragment = homeActivity.getSupportFragmentManager().findFragmentById(R.id.ah_container);
        
        ((KastInboxFragment)fragment).clearSelection();

		homeActivity.refreshHome();
	}
}
