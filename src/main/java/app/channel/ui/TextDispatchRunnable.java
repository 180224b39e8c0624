package app.channel.ui;

/**
 * Defers showing the text captured when this was created on the page's form.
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
        owner.fragment.formPlayer.showMessage(text, true);
    }
}
