/*
 * On click, hides the edit button and then turns on editing in the profile activity.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.R;

class ProfileEditClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileEditClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

        @Override
        public void onClick(View view) {
            activity.findViewById(R.id.edit_btn).setVisibility(View.GONE);
            activity.enableEditing();
        }
}
