/*
 * Handles chat-message broadcasts for an open KastChatActivity, acting only when the intent's ctid
 * matches the activity's threadId. It first advances the private-chat status (pvChatStatus) and
 * swaps the typing footer with the accept dialog. It then marks messages delivered and refreshes
 * the list while keeping the reader's scroll position. Last, it plays a notification sound at most
 * once per second. It reads and writes fields that the activity shares: pvChatStatus, msglist,
 * messages, messageAdapter and lastSyncAt.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.telbeto.edusports.R;

class KastChatMessageReceiver extends BroadcastReceiver {

    private final KastChatActivity kastChatActivity;

    KastChatMessageReceiver(KastChatActivity kastChatActivity) {
        super();
        this.kastChatActivity = kastChatActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Senders are expected to include ctid, because equals is called on the extra's value.
        if (intent.getStringExtra("ctid").equals(this.kastChatActivity.threadId)) {
            // When the auto-approve resource is the string 1, every event goes straight to status
            // 2 and the cmrtp switch is skipped.
            if (context.getResources().getString(R.string.auto_approve_pvchat_request).equals("1")) {
                kastChatActivity.pvChatStatus = 2;
                kastChatActivity.updateMenuItems();
            } else {
                // A missing cmrtp defaults to 0; like any value outside 1 to 3, it leaves the
                // status and views unchanged.
                switch (intent.getIntExtra("cmrtp", 0)) {
                    case 1:
                        // Requested
                        if (kastChatActivity.pvChatStatus == 0) {
                            kastChatActivity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                            kastChatActivity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
                            kastChatActivity.pvChatStatus = 2;
                        } else {
                            kastChatActivity.findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                            kastChatActivity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.VISIBLE);
                            kastChatActivity.showCreatorInfo();
                            kastChatActivity.pvChatStatus = 1;
                        }
                        kastChatActivity.updateMenuItems();
                        break;
                    case 2:
                        kastChatActivity.findViewById(R.id.chatbody_footer).setVisibility(View.VISIBLE);
                        kastChatActivity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
                        kastChatActivity.pvChatStatus = 2;
                        kastChatActivity.updateMenuItems();
                        break;
                    // Status 3 hides both the footer and the accept dialog, so this screen offers
                    // neither typing nor accepting.
                    case 3:
                        kastChatActivity.findViewById(R.id.chatbody_footer).setVisibility(View.GONE);
                        kastChatActivity.findViewById(R.id.accept_pv_chatdlg).setVisibility(View.GONE);
                        kastChatActivity.pvChatStatus = 3;
                        kastChatActivity.updateMenuItems();
                        break;
                }

            }
            kastChatActivity.markMessagesDelivered();
            int lastSelected = kastChatActivity.msglist.getLastVisiblePosition();
            // If the last visible row is the last message (for example position 19 with 20
            // messages), the reader is at the bottom, so the list is rebuilt and scrolls to the
            // new end.
            if ((kastChatActivity.messages.size() - 1) == lastSelected) {
                kastChatActivity.msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                kastChatActivity.setupMessageList(true);
                kastChatActivity.messageAdapter.notifyDataSetChanged();
            } else {
                // Otherwise auto-scroll is turned off and the first visible row and its pixel
                // offset are saved, so the reader stays in place after the data changes; with no
                // child view the offset is 0.
                kastChatActivity.msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                int firstVisible = kastChatActivity.msglist.getFirstVisiblePosition();
                View view = kastChatActivity.msglist.getChildAt(0);
                int selectionTop = (view == null) ? 0 : (view.getTop() - 0);
                // A reloadadapter value of 1 rebuilds the whole list; otherwise only the message
                // named by cmuid is refreshed.
                if (intent.getIntExtra("reloadadapter", 0) == 1) {
                    kastChatActivity.setupMessageList(false);
                } else {
                    kastChatActivity.refreshMessage(intent.getStringExtra("cmuid"), true);
                }
                kastChatActivity.messageAdapter.notifyDataSetChanged();
                Log.v("Srollto", "setSelectionFromTop" + lastSelected);
                kastChatActivity.msglist.setSelectionFromTop(firstVisible, selectionTop);
            }
            try {
                // The sound plays only if at least 1000 ms have passed since lastSyncAt, so a
                // burst of messages gives one sound; lastSyncAt is updated even when playback
                // throws.
                if ((kastChatActivity.lastSyncAt + 1000) <= System.currentTimeMillis()) {
                    try {
                        Uri defaultSoundUri = Uri.parse("android.resource://" + kastChatActivity.getString(R.string.config_package) + "/2131689472");
                        Ringtone r = RingtoneManager.getRingtone(context, defaultSoundUri);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    kastChatActivity.lastSyncAt = System.currentTimeMillis();
                }
            } catch (Exception e) {
            }
        }
    }
}
