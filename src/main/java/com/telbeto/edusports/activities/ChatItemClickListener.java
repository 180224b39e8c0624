/*
 * Handles a tap on a chat message row. While selectedMessages is not null, each tap toggles that
 * row, re-reads the selection from the adapter, shows or hides the share, copy and reply icons,
 * and sets the toolbar subtitle from the selection count. When selectedMessages is null the tap
 * only resets the chat header. The icon rules mirror ChatItemLongClickListener, except that this
 * path never touches the delete icon.
 */
package com.telbeto.edusports.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import lib.kast.app.model.ChatMessage;

class ChatItemClickListener implements AdapterView.OnItemClickListener
{

    final KastChatActivity activity;


    ChatItemClickListener(KastChatActivity kastchatactivity)
    {
        activity = kastchatactivity;
    }

    /**
     * The toolbar title is blanked on every tap, before either branch runs.
     */
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_title)).setText(" ");
        if(activity.selectedMessages != null)
        {
            Log.v("Srollto", (new StringBuilder()).append("g : ").append(i).toString());
            // Toggling must come before getSelectedItems so that the array already includes or
            // drops row i.
            activity.messageAdapter.toggleSelection(i, view);
            activity.selectedMessages = activity.messageAdapter.getSelectedItems();
            // The item at i is read again after the toggle. Only a selectable row updates
            // selectedPosition, so a tap on a non-selectable row keeps the last selectable
            // position.
            if(((ChatMessage)activity.messageAdapter.getItem(i)).selectable)
            {
                activity.selectedPosition = i;
                // Share and copy need exactly one selected message and channel access from
                // hasAccess. With two or more selected, all three icons are hidden.
                if(activity.selectedMessages.length == 1)
                {
                    if((new ChannelDatabase(AppCore.AppState)).hasAccess(activity.userId, activity.channelId, activity.channelServerId))
                    {
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.VISIBLE);
                        // Reply also needs the single selection to have contentType 0; otherwise
                        // the reply icon keeps its earlier visibility.
                        if(activity.selectedMessages[0].contentType == 0)
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                        activity.setToolbarSubtitle(" ");
                    } else
                    {
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                    }
                } else
                {
                    activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                }
            }
            // Non-selectable rows repeat the same icon rules, then re-evaluate reply with the
            // stricter conditions below, which can hide an icon shown just above.
            if(!((ChatMessage)activity.messageAdapter.getItem(i)).selectable)
            {
                if(activity.selectedMessages.length == 1)
                {
                    if((new ChannelDatabase(AppCore.AppState)).hasAccess(activity.userId, activity.channelId, activity.channelServerId))
                    {
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.VISIBLE);
                        if(activity.selectedMessages[0].contentType == 0)
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                        activity.setToolbarSubtitle(" ");
                    } else
                    {
                        activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                        activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                    }
                } else
                {
                    activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                }
                // Reply needs one selection, enable_chat_reply equal to "1" and a nonzero
                // threadType on the tapped item.
                if(activity.selectedMessages != null && activity.selectedMessages.length == 1 && activity.getString(R.string.enable_chat_reply).equals("1") && ((ChatMessage)activity.messageAdapter.getItem(i)).threadType != 0)
                {
                    // When the selected message's contentType is not 0, the inner check is skipped
                    // and the reply icon stays as set above. replyMode 1 with replyFlag 0 hides
                    // it.
                    if(activity.selectedMessages[0].contentType == 0)
                        if(activity.replyMode == 1 && activity.replyFlag == 0)
                        {
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                        } else
                        {
                            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                            // Transcript mode 0 turns off the list's automatic scroll to the
                            // bottom when items are added.
                            activity.msglist.setTranscriptMode(0);
                        }
                    activity.setToolbarSubtitle(" ");
                } else
                {
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                }
            }
            // The header follows the count: an empty selection resets it, three selected rows give
            // "Selected 3 item(s)", and exactly one gives a blank subtitle.
            if(activity.selectedMessages == null || activity.selectedMessages.length == 0)
                activity.resetChatHeader();
            else
            if(activity.selectedMessages != null && activity.selectedMessages.length > 1)
            {
                activity.setToolbarSubtitle((new StringBuilder()).append("Selected ").append(activity.selectedMessages.length).append(" item(s)").toString());
            } else
            {
                activity.setToolbarSubtitle(" ");
                return;
            }
        } else
        {
            // selectedMessages is null here, so the tap only resets the header.
            activity.resetChatHeader();
        }
    }
}
