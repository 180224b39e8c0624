/*
 * A Runnable that, when run, reads the string stored under key in the "FormListFrag" preferences
 * ("" when absent) and passes it with the three other strings to the preview activity's form view
 * restoreValue.
 */
package com.telbeto.edusports.activities;

import android.content.Context;

/** Hands a value kept for the preview's form page back to it (the page's saveForm). */
class ChatMessageRunnable implements Runnable {
    final PreviewKastCallback owner;
    final String first, key, second, third;

    ChatMessageRunnable(PreviewKastCallback owner, String first, String key, String second, String third) {
        this.owner = owner;
        this.first = first;
        this.key = key;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        PreviewKastActivity preview = owner.previewActivity;
        String saved = preview.getSharedPreferences("FormListFrag", Context.MODE_PRIVATE).getString(key, "");
        preview.formView.restoreValue(first, second, key, saved, third);
    }
}
