/*
 * Click listener that calls the intro form callback's onDismiss, when a callback is set, and then
 * closes the dialog.
 */
package app.intro.form;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
    final IntroFormDialog dialog;

    ExpandClickListener(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        IntroFormDialog.IntroFormCallback callback = dialog.callback;
        if (callback != null) {
            callback.onDismiss();
        }
        dialog.dismiss();
    }
}
