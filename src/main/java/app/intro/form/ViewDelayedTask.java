package app.intro.form;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Once the form is laid out: the keyboard opened with the dialog is closed, so the whole form shows. */
class ViewDelayedTask implements Runnable {
    final IntroFormDialog dialog;

    ViewDelayedTask(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.getView() != null && dialog.context != null) {
            ((InputMethodManager) dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(dialog.getView().getWindowToken(), 0);
        }
    }
}
