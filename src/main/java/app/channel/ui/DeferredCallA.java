package app.channel.ui;

/**
 * Captures both strings so the fragment's putPreference gets them later, when this Runnable runs.
 */
class DeferredCallA implements Runnable {

    final EventBridge owner;
    final String firstArg;
    final String secondArg;

    DeferredCallA(EventBridge owner, String arg1, String arg2) {
        this.owner = owner;
        this.firstArg = arg1;
        this.secondArg = arg2;
    }

    @Override
    public void run() {
        owner.fragment.putPreference(firstArg, secondArg);
    }
}
