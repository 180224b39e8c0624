package app.channel.ui;

/**
 * Deferred call that hands three captured strings, in order, to the content fragment's sender.
 */
class ChannelRunnable implements Runnable {
    final ChannelFragment owner;
    final String first, second, third;

    ChannelRunnable(ChannelFragment channelFragment, String string, String string2, String string3){

        owner = channelFragment;
        first = string;
        second = string2;
        third = string3;
    }

    @Override
    public void run() {

        owner.contentFragment.sender.sendValues(first, second, third);
    }
}
