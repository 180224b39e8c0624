/*
 * Runnable that applies a title the form page proposes: it stores the title as the activity's
 * kastTitle and runs NewKastTitleTask on the same holder, then fills the body field from chatExtra
 * when that is non-empty.
 */
package com.telbeto.edusports.activities;

import android.widget.EditText;

import com.telbeto.edusports.R;

/** The form page proposes the kast's title (and, in chatExtra, its body). */
class MessageUpdateRunnable implements Runnable {
    final ComposeMessageHolder holder;
    final String title;

    MessageUpdateRunnable(ComposeMessageHolder holder, String title) {
        this.holder = holder;
        this.title = title;
    }

    @Override
    public void run() {
        holder.activity.kastTitle = title;
        new NewKastTitleTask(holder).run();
        if (holder.activity.chatExtra != null && !holder.activity.chatExtra.isEmpty())
            ((EditText) holder.activity.findViewById(R.id.newk_body)).setText(holder.activity.chatExtra);
    }
}
