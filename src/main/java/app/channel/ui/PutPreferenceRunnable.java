package app.channel.ui;

/**
 * Captures both strings so the fragment's putPreference gets them later, when this Runnable runs.
 */
class PutPreferenceRunnable implements Runnable {

    final EventBridge owner;
    final String firstArg;
    final String secondArg;

    PutPreferenceRunnable(EventBridge owner, String arg1, String arg2) {
        this.owner = owner;
        this.firstArg = arg1;
        this.secondArg = arg2;
    }

    @Override
    public void run() {
        owner.fragment.putPreference(firstArg, secondArg);
    }
}
