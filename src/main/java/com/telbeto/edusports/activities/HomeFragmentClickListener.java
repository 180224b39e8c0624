/*
 * Toggles search in whichever fragment fills ah_container and passes the toggle's result to
 * HomeActivity.setSearchIcon. A currentFragment of FormGalleryFrag selects the form gallery; any
 * other value is cast to KastInboxFragment.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

import app.channel.ui.FormGalleryFragment;
import app.channel.ui.KastInboxFragment;

/**
 * Toggles the search bar in the currently active home fragment (KAST inbox or form gallery).
 */
class HomeFragmentClickListener implements View.OnClickListener {
    final HomeActivity owner;

    HomeFragmentClickListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // If the fragment in ah_container does not match the cast type, the cast throws
        // ClassCastException.
        if (owner.currentFragment.equals("FormGalleryFrag")) {
            FormGalleryFragment f = (FormGalleryFragment) owner.getSupportFragmentManager()
                    .findFragmentById(R.id.ah_container);
            owner.setSearchIcon(f.toggleSearch(true));
        } else {
            KastInboxFragment f = (KastInboxFragment) owner.getSupportFragmentManager()
                    .findFragmentById(R.id.ah_container);
            owner.setSearchIcon(f.toggleSearchBar(true));
        }
    }
}
