package app.channel.ui;

class LoadRunnable implements Runnable {
    final ChannelFragment owner;

    LoadRunnable(ChannelFragment channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {
        try {

            // Mode 0 loads from scratch and any other mode refreshes. Exceptions are caught and
            // ignored.
            if (owner.contentFragment.mode == 0) {

                owner.contentFragment.loadKasts("");
            } else {

                owner.contentFragment.refreshKasts();
            }

        }catch(Exception e){

        }
    }
}
