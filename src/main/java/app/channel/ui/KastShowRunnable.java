package app.channel.ui;

import com.telbeto.edusports.activities.KastActivity;

class KastShowRunnable implements Runnable {
    final ChannelFragment owner;

    KastShowRunnable(ChannelFragment channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {

        try{

            // Options show only when the host is a KastActivity. Any exception is caught and
            // ignored.
            if(owner.contentFragment.host instanceof KastActivity){

                ((KastActivity)owner.contentFragment.host).showKastOptions();
            }

        }catch(Exception e){}
    }
}
