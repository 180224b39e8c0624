/*
 * Deferred call that redraws the form from the fragment's saved draft, with false as the second
 * argument.
 */
package app.channel.ui;

class RefreshListRunnable implements Runnable {
    final FormViewCallback owner;

    RefreshListRunnable(FormViewCallback formViewCallback){

        owner = formViewCallback;
    }

    @Override
    public void run() {

        owner.fragment.formView.refreshForm(owner.fragment.savedDraft, false);
    }
}
