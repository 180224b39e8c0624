/*
 * Deferred call that passes the three captured strings, in order, to the form view's
 * updateFieldValues.
 */
package app.channel.ui;

class UpdateFieldValuesRunnable implements Runnable {
    final FormViewCallback owner;
    final String first, second, third;

    /**
     * The values are fixed when the runnable is built and are applied only when run executes.
     */
    UpdateFieldValuesRunnable(FormViewCallback formViewCallback, String first, String second, String third){

        owner = formViewCallback;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {

        owner.fragment.formView.updateFieldValues(first, second, third);
    }
}
