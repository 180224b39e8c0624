/*
 * Runnable that passes its captured text to the host's showNotice when run.
 */
package app.channel.ui;

class NoticeDispatchRunnable implements Runnable {
    final FormCallback owner;
    final String text;

    NoticeDispatchRunnable(FormCallback owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.host.showNotice(text);
    }
}
