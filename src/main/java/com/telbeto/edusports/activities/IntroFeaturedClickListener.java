/*
 * Click handler that moves the IntroFeatured screen it was built with on by calling its next
 * method.
 */
package com.telbeto.edusports.activities;

import android.view.View;

class IntroFeaturedClickListener implements View.OnClickListener {
    final IntroFeatured featured;

    IntroFeaturedClickListener(IntroFeatured intro) {
        featured = intro;
    }

    @Override
    public void onClick(View view) {
        featured.next();
    }
}
