/*
 * Item-click handler for the chat thread list. It reads the clicked ChannelThreadItem and builds
 * an Intent for KastChatActivity with the kast, channel and thread-type extras plus a title pair
 * chosen by thread type. It then starts that activity on chatList, asking for a result under
 * request code 26.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.channel.model.ChannelThreadItem;

class ChatThreadItemListener implements AdapterView.OnItemClickListener {
    final ChatThreadList chatList;

    ChatThreadItemListener(ChatThreadList lst) {
        chatList = lst;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChannelThreadItem cht=(ChannelThreadItem)adapterView.getAdapter().getItem(position);
        Intent kintent=new Intent(view.getContext(), KastChatActivity.class);
        // pthreadid is the adapter's row id for the clicked item, not a field of the thread item.
        kintent.putExtra("pthreadid", id);
        kintent.putExtra("kastid",cht.kastId);
        kintent.putExtra("threadtype",cht.threadType);
        // threadType decides what goes into title and titlesub. Type 1 joins channel and sender as
        // "Channel:-Sender", type 2 puts the sender on top with the channel below, and type 4
        // shows the channel with an empty subtitle. Any type outside 1 to 5 sets neither extra.
        switch (cht.threadType){
            case 1:
                kintent.putExtra("title", cht.title);
                kintent.putExtra("titlesub", cht.channelName+":-"+cht.senderName);
                break;
            case 2:
                kintent.putExtra("title", cht.senderName);
                kintent.putExtra("titlesub",  cht.channelName);
                break;
            case 3:
                kintent.putExtra("title", cht.title);
                kintent.putExtra("titlesub", cht.channelName);
                break;
            case 4:
                kintent.putExtra("title", cht.channelName);
                kintent.putExtra("titlesub","");
                break;
            case 5:
                kintent.putExtra("title", cht.title);
                kintent.putExtra("titlesub", cht.titleSub);
                // Only type 5 carries the one-to-one destination id.
                kintent.putExtra("onetoonedestdid",cht.oneToOneDestId);
            default: break;
        }
        kintent.putExtra("channelid", cht.channelId);
        // The result is delivered back to chatList tagged with request code 26.
        chatList.startActivityForResult(kintent,26);
    }
}
