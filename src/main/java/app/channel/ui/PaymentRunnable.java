/*
 * Deferred call that sends a status, with the two captured strings, through the content fragment's
 * sender.
 */
package app.channel.ui;

import com.telbeto.edusports.core.basecore.AppCore;

class PaymentRunnable implements Runnable {
    final ChannelFragment owner;
    final String first, second;

    PaymentRunnable(ChannelFragment channelFragment, String string, String string2){

        owner = channelFragment;
        first = string;
        second = string2;
    }

    @Override
    public void run() {

        // Sends 1 when the session setting is disabled and 0 when it is enabled.
        owner.contentFragment.sender.sendStatus(!AppCore.AppState.session.settings.enabled ? 1 : 0, first, second);
    }
}
