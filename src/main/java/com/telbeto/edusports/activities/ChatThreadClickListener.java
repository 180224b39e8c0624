/*
 * Opens the chat screen for a tapped item in the thread list. For thread types 1 and 2 it counts
 * the kast's local threads and picks a new chat, the single existing thread, or the thread list
 * screen. Other types open their own thread directly. Every launch uses startActivityForResult
 * with request code 26.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import app.channel.model.ChannelThreadItem;

import com.telbeto.edusports.core.ChannelDatabase;

class ChatThreadClickListener implements AdapterView.OnItemClickListener {
    final ChatThreadListKast chatActivity;

    ChatThreadClickListener(ChatThreadListKast activity) {
        chatActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adarpterView, View view, int position, long id) {

        ChannelThreadItem adapter = (ChannelThreadItem) adarpterView.getAdapter().getItem(position);
        // For types 1 and 2 the thread comes from the kast's local threads in ChannelDatabase, not
        // from the item.
        if (adapter.threadType == 1 || adapter.threadType == 2) {
            Cursor cc = new ChannelDatabase(this.chatActivity.context).getKastThreads(adapter.kastId);
			if (cc.getCount() == 0) {
				Intent myintent = new Intent(chatActivity.getApplicationContext(), KastChatActivity.class);
				// No local thread exists yet, so pthreadid is 0 and the chat screen starts without
				// one.
				myintent.putExtra("pthreadid", 0);
				myintent.putExtra("kastid", adapter.kastId);
				myintent.putExtra("title", adapter.title);
				myintent.putExtra("channelid", adapter.channelId);
				myintent.putExtra("titlesub", adapter.titleSub);
				myintent.putExtra("threadtype", adapter.threadType);

				chatActivity.startActivityForResult(myintent, 26);
			} else if (cc.getCount() == 1) {
				cc.moveToFirst();
				Intent myintent = new Intent(chatActivity.getApplicationContext(), KastChatActivity.class);
				// With exactly one thread, its _id column is passed as pthreadid.
				myintent.putExtra("pthreadid", cc.getLong(cc.getColumnIndex("_id")));
				myintent.putExtra("kastid", adapter.kastId);
				myintent.putExtra("title", adapter.title);
				myintent.putExtra("channelid", adapter.channelId);
				myintent.putExtra("titlesub", adapter.titleSub);
				myintent.putExtra("threadtype", adapter.threadType);
				chatActivity.startActivityForResult(myintent, 26);
			} else {
				// With two or more threads, ChatThreadList is opened to choose one; it gets
				// channelid 0 and no thread type.
				Intent myintent = new Intent(chatActivity.getApplicationContext(), ChatThreadList.class);
				myintent.putExtra("kastid", adapter.kastId);
				myintent.putExtra("title", adapter.title);
				myintent.putExtra("channelid", 0);
				chatActivity.startActivityForResult(myintent, 26);
			}
			// Closed after whichever branch ran, once the needed values have been copied into the
			// intent.
			cc.close();
        } else {
            Intent myintent = new Intent(chatActivity.getApplicationContext(), KastChatActivity.class);
            // Other types carry their thread id on the item, cast to long here. kastid is 0
            // because no kast lookup applies.
            myintent.putExtra("pthreadid", (long) adapter.threadId);
            myintent.putExtra("kastid", 0);
            myintent.putExtra("title", adapter.title);
            myintent.putExtra("channelid", adapter.channelId);
            myintent.putExtra("titlesub", adapter.titleSub);
            myintent.putExtra("threadtype", adapter.threadType);
            myintent.putExtra("onetoonedestdid", adapter.oneToOneDestId);
            chatActivity.startActivityForResult(myintent, 26);
        }
    }
}
