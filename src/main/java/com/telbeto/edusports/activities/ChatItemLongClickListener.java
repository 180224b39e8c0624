/*
 * Starts or extends message selection on a long press. It toggles the pressed row, stores the
 * adapter's selection and the position on the activity, and sets the subtitle and icons from the
 * count. Unlike a short tap, it runs even when selectedMessages was null, and it also shows the
 * delete icon.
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

class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener
{

    final KastChatActivity activity;


    ChatItemLongClickListener(KastChatActivity kastchatactivity)
    {
        activity = kastchatactivity;
    }

    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        ((TextView)activity.findViewById(R.id.a_kast_Chat_toolbar_title)).setText(" ");
        Log.v("Srollto", (new StringBuilder()).append("a : ").append(i).toString());
        activity.messageAdapter.toggleSelection(i, view);
        activity.msglist.requestFocus();
        activity.selectedMessages = activity.messageAdapter.getSelectedItems();
        // Unlike ChatItemClickListener, the position is stored whether or not the row is
        // selectable.
        activity.selectedPosition = i;
        if(activity.selectedMessages != null && activity.selectedMessages.length == 1)
            activity.setToolbarSubtitle(" ");
        if(activity.selectedMessages != null && activity.selectedMessages.length > 1)
            activity.setToolbarSubtitle((new StringBuilder()).append("Selected ").append(activity.selectedMessages.length).append(" item(s)").toString());
        // One selection with channel access shows share, copy and delete. Any larger selection, or
        // one without access, keeps only delete, and an empty selection resets the header.
        if(activity.selectedMessages != null && activity.selectedMessages.length == 1 && (new ChannelDatabase(AppCore.AppState)).hasAccess(activity.userId, activity.channelId, activity.channelServerId))
        {
            activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.VISIBLE);
        } else
        if(activity.selectedMessages != null && activity.selectedMessages.length > 0)
        {
            activity.findViewById(R.id.a_kast_Chat_share_icon).setVisibility(View.GONE);
            activity.findViewById(R.id.a_kast_Chat_copy_icon).setVisibility(View.GONE);
            activity.findViewById(R.id.a_kast_Chat_del_icon).setVisibility(View.VISIBLE);
        } else
        {
            activity.resetChatHeader();
        }
        // The reply rule is the same as for a short tap: one selection, enable_chat_reply "1",
        // nonzero threadType on the pressed row, contentType 0, and not replyMode 1 with replyFlag
        // 0.
        if(activity.selectedMessages != null && activity.selectedMessages.length == 1 && activity.getString(R.string.enable_chat_reply).equals("1") && ((ChatMessage)activity.messageAdapter.getItem(i)).threadType != 0)
        {
            if(activity.selectedMessages[0].contentType == 0)
                if(activity.replyMode == 1 && activity.replyFlag == 0)
                {
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
                } else
                {
                    activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.VISIBLE);
                    activity.msglist.setTranscriptMode(0);
                }
        } else
        {
            activity.findViewById(R.id.a_kast_Chat_reply_icon).setVisibility(View.GONE);
        }
        // Returning true consumes the long press, so the list does not also deliver an item click
        // for it.
        return true;
    }
}
