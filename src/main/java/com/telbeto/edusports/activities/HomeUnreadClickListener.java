/*
 * Opens UnreadActivity for a result under request code 1111, with the extra requestFrom set to
 * Home; the result returns to HomeActivity.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens UnreadActivity when tapped.
 */
class HomeUnreadClickListener implements View.OnClickListener {
    final HomeActivity owner;

    HomeUnreadClickListener(HomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.getApplicationContext(), UnreadActivity.class);
        intent.putExtra("requestFrom", "Home");
        owner.startActivityForResult(intent, 1111);
    }
}
