/*
 * Deferred submit that builds a message bundle from the captured string and passes the result to
 * the fragment's confirmSubmit.
 */
package app.channel.ui;

class LoadStringRunnable implements Runnable {
    final String value;
    final FormViewCallback owner;

    LoadStringRunnable(FormViewCallback formViewCallback, String string){

        owner = formViewCallback;
        value = string;
    }

    @Override
    public void run() {

        // The bundle is built when run executes, so it reflects the fragment's state at that time.
        owner.fragment.confirmSubmit(owner.fragment.buildMessageBundle(value));
    }
}
