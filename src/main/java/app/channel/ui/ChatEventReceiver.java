/*
 * Rebinds the contact fragment's kast view when a broadcast concerns the kast it shows. Two
 * actions are handled: a social-info update matched by server kast id inside a bundle, and a new
 * message matched by both server channel id and server kast id. Other actions do nothing. Each
 * match calls bindKast with the fragment's local kastId and rootView.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChatEventReceiver extends BroadcastReceiver
    {
    final ContactFragment fragment;

    ChatEventReceiver(ContactFragment kastFragment)
    {
        fragment=kastFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent!=null)
        {
            String action = intent.getAction();
            switch (action)
            {
                case "KAST_SOCIAL_INFO":
                    {
                        if (intent.hasExtra("socialbundle"))
                        {
                            long id = intent.getBundleExtra("socialbundle").getLong("serverkastid");
                            // Only the server kast id is compared for this action; the channel is
                            // not checked.
                            if (id == fragment.kastServerId)
                            {
                                // A fragment detached from its activity is not rebound.
                                if (fragment.getActivity() != null) {
                                    fragment.bindKast(fragment.kastId, fragment.rootView);
                                }
                            }
                        }
                    }
                    break;
                case "NewMsg":
                    {
                        // A missing extra reads as 0, so it matches only when the fragment's
                        // server id is also 0.
                        long serverchannelid = intent.getLongExtra("serverchannelid", 0);
                        long serverkastid = intent.getLongExtra("serverkastid", 0);
                        if (serverchannelid == fragment.channelServerId && serverkastid == fragment.kastServerId)
                        {
                            // Message recd for current kast
                            fragment.bindKast(fragment.kastId, fragment.rootView);
                        }
                    }
                    break;
            }
        }
    }
}
