/*
 * Delayed step of MessageReceiver's NewMsg refresh: puts a list loaded earlier into the inbox
 * adapter and redraws it.
 */
package app.channel.ui;

import adapter.ChannelAdapter;
import adapter.KastAdapter;

import java.util.ArrayList;

class ListRefreshTask implements Runnable
    {
     final MessageReceiver receiver;
     final ArrayList list;

     ListRefreshTask(MessageReceiver messageReceiver,ArrayList arrayList)
     {
      receiver=messageReceiver;
      list=arrayList;
     }

     @Override
     public void run()
     {
      // For adapter type 0 the adapter is cast to ChannelAdapter, otherwise to KastAdapter.
      int type = receiver.fragment.dataManager.getAdapterType(receiver.fragment.channelServerIdKast);
      if(type==0)
      {
       ((ChannelAdapter)receiver.fragment.adapter).setItems(list);
      }
      else
      {
       ((KastAdapter)receiver.fragment.adapter).setItems(list);
      }

      receiver.fragment.adapter.notifyDataSetChanged();


      // Clearing handler lets the next NewMsg schedule a refresh again; while it is set,
      // MessageReceiver schedules none.
      receiver.fragment.handler =null;
     }
    }
