package app.channel.ui;

/**
 * Deferred call that hands three captured strings, in order, to the kast page's form.
 */
class ChannelRunnable implements Runnable {
    final EventBridge owner;
    final String first, second, third;

    ChannelRunnable(EventBridge channelFragment, String string, String string2, String string3){

        owner = channelFragment;
        first = string;
        second = string2;
        third = string3;
    }

    @Override
    public void run() {

        owner.fragment.formPlayer.updateFieldValues(first, second, third);
    }
}
