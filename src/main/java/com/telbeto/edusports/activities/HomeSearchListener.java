/*
 * Search button on the home screen: for app type 8 it opens GalleryHomeActivity with
 * FragmentToPlace set to SubscribedChannel, and for every other type it opens SearchActivity; both
 * intents are built on the application context.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.core.basecore.AppSettings;

class HomeSearchListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeSearchListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View v) {
        if (AppSettings.appType != 8) {

            Intent i = new Intent(activity.getApplicationContext(), SearchActivity.class);

            activity.startActivity(i);
        } else {

            Intent ii = new Intent(activity.getApplicationContext(), GalleryHomeActivity.class);

            ii.putExtra("FragmentToPlace", "SubscribedChannel");

            activity.startActivity(ii);
        }
    }
}
