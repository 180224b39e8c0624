/*
 * When an expiry timer fires, reloads that form from the channel database and hands it to the
 * activity, but only if the activity still shows the same form server id.
 */
package com.telbeto.edusports.activities;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.utils.ExpiryTimer;

class ComposeMessageChannelListener implements ExpiryTimer.ExpiryListener {
    final ComposeMessageActivity activity;

    ComposeMessageChannelListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

        @Override
    public void onExpired(long formChannelServerId) {

            if(activity.formServerId== formChannelServerId){
                // The channel id for the lookup comes from the serverChannelID extra.
                activity.updateForm(new ChannelDatabase(activity.hostActivity).getForm(formChannelServerId, activity.extras.getLong("serverChannelID")));
            }
        }

}
