package app.intro.form;

import android.view.ViewGroup;

/** Once the dialog shows: it takes the screen's width, so the form is readable. */
class CreateDelayedTask implements Runnable {
    final IntroFormDialog dialog;

    CreateDelayedTask(IntroFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.getDialog() != null && dialog.getDialog().getWindow() != null) {
            dialog.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
