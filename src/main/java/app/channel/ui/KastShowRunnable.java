/*
 * Deferred call that shows the kast options on the form fragment's stored activity, when that
 * activity is a KastActivity.
 */
package app.channel.ui;

import com.telbeto.edusports.activities.KastActivity;

class KastShowRunnable implements Runnable {
    final EventBridge owner;

    KastShowRunnable(EventBridge channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {

        // Any exception is caught and ignored, so a failure leaves the options unshown.
        try{

            if(owner.fragment.activity instanceof KastActivity){

                ((KastActivity)owner.fragment.activity).showKastOptions();
            }

        }catch(Exception e){}
    }
}
