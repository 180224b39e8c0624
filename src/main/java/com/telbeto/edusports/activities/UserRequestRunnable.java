package com.telbeto.edusports.activities;

import android.content.Context;

/** The form page drops a value it asked to keep (see ComposeMessageActivity.onCallReady). */
class UserRequestRunnable implements Runnable {
    final ComposeMessageHolder holder;
    final String key;

    UserRequestRunnable(ComposeMessageHolder holder, String key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public void run() {
        holder.activity.getSharedPreferences("FormListFrag", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
