package app.channel.ui;

/**
 * Defers handling a reply, using the text fixed at construction time.
 */
class ReplyDispatchRunnable implements Runnable {
    final ChannelFragment owner;
    final String text;

    ReplyDispatchRunnable(ChannelFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.fragment.handleReply(text);
    }
}
