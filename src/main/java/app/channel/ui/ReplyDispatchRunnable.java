package app.channel.ui;

/**
 * Defers forgetting the page's kept value, under the key fixed at construction time.
 */
class ReplyDispatchRunnable implements Runnable {
    final EventBridge owner;
    final String text;

    ReplyDispatchRunnable(EventBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.fragment.removePreference(text);
    }
}
