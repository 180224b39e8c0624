/*
 * Click handler that toggles search in the fragment currently held in the gallery's ah_container.
 * It passes the toggle's result to the activity's setSearchIcon.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import app.channel.ui.FormGalleryFragment;
import app.channel.ui.KastInboxFragment;

import com.telbeto.edusports.R;

class GalleryShareClickListener implements View.OnClickListener {
    final GalleryHomeActivity galleryActivity;

    GalleryShareClickListener(GalleryHomeActivity activity) {
        galleryActivity = activity;
    }

    public void onClick(View v) {
        // currentFragment decides the cast: "FormGalleryFrag" means a FormGalleryFragment, and any
        // other value is treated as a KastInboxFragment. The container must hold the matching
        // type, and a null currentFragment throws.
        if(galleryActivity.currentFragment.equals("FormGalleryFrag")) {
            FormGalleryFragment fragment = (FormGalleryFragment) galleryActivity.getSupportFragmentManager().findFragmentById(R.id.ah_container);
            galleryActivity.setSearchIcon(fragment.toggleSearch(true));
        } else {
            KastInboxFragment fragment = (KastInboxFragment) galleryActivity.getSupportFragmentManager().findFragmentById(R.id.ah_container);
            galleryActivity.setSearchIcon(fragment.toggleSearchBar(true));
        }
    }
}
