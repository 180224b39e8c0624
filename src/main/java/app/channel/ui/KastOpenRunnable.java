/*
 * Deferred kast load: the content fragment in mode 0 loads the captured kast id, and any other
 * mode refreshes instead.
 */
package app.channel.ui;

class KastOpenRunnable implements Runnable {
    final ChannelFragment owner;
    final String kastId;

    KastOpenRunnable(ChannelFragment channelFragment, String string){

        owner = channelFragment;
        kastId = string;
    }

    @Override
    public void run() {
        // Exceptions from either call are caught and ignored, so a failed load or refresh fails
        // silently.
        try {

            if (owner.contentFragment.mode == 0){

                owner.contentFragment.loadKasts(kastId);
            }else{

                owner.contentFragment.refreshKasts();
            }

        }catch(Exception e){

        }
    }
}
