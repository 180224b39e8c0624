package app.channel.ui;

/**
 * Defers filtering forms by the text captured when this was created.
 */
class TextDispatchRunnable implements Runnable {
    final EventBridge owner;
    final String text;

    TextDispatchRunnable(EventBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.fragment.filterForms(text);
    }
}
