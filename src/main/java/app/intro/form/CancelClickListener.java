/*
 * Click listener that closes the intro form dialog without notifying its callback.
 */
package app.intro.form;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final IntroFormDialog dialog;

    CancelClickListener(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
