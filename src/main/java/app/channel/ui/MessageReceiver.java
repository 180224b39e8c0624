/*
 * Keeps the kast inbox list in step with broadcasts while AppSettings.mode is 1. In any other
 * mode, the first broadcast unregisters the receiver from LocalBroadcastManager. Most actions
 * reload the list through KastLoader with the fragment's channel id and search query, then hand it
 * to the adapter cast by adapter type and redraw. NewMsg loads at once but posts the redraw as a
 * ListRefreshTask after 3 seconds, and the fragment's handler field marks a refresh as pending
 * until the task clears it. PreviousKastStatus ends the older-kast paging load and hides the
 * footer spinners.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.Handler;
import android.view.View;

import adapter.ChannelAdapter;
import adapter.KastAdapter;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.KastLoader;

import java.util.ArrayList;

class MessageReceiver extends BroadcastReceiver
    {
    final KastInboxFragment2 fragment;

    MessageReceiver(KastInboxFragment2 inboxFragment)
    {
        fragment=inboxFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {


        if(AppSettings.mode==1)
        {
            String action = intent.getAction();
            switch (action)
            {
                case "DELETE_REQUEST":
                {
                    // Message deleted by the user
                    int delType = intent.getIntExtra("type", 1);
                    switch (delType)
                    {
                        // Refresh channel kast list
                        case 1:
                        // Types 1 and 2 both reload the list; any type other than 1, 2 or 3 is
                        // ignored.
                        case 2:
                            {
                                KastLoader cl=new KastLoader(context);
                                ArrayList list = cl.load(fragment.channelId,fragment.searchQuery);
                                if (fragment.dataManager.getAdapterType(fragment.channelServerIdKast) == 0) {
                                    ((ChannelAdapter) fragment.adapter).setItems(list);
                                } else {
                                    ((KastAdapter) fragment.adapter).setItems(list);
                                }
                                fragment.adapter.notifyDataSetChanged();
                            }
                            break;
                        case 3:
                            {
                                // Relogin should be triggered
                                AppCore.state.clearAppState();
                                fragment.getActivity().finish();
                            }
                            break;
                    }

                }
                break;
                case "NewMsg":
                {
                    // Refresh the kast list after 3 seconds; further messages
                    // arriving while a refresh is pending are not scheduled again

                    if (fragment.handler == null)
                    {
                        KastLoader cl = new KastLoader(context);
                        // The list is read now, not when the task runs, so rows stored during the
                        // 3 second wait appear only at a later refresh.
                        ArrayList list = cl.load(fragment.channelId,fragment.searchQuery);
                        // A new Handler binds to the looper of the thread running onReceive, so
                        // the posted task runs on that same thread.
                        fragment.handler = new Handler();
                        final ArrayList finlist = list;
                        // Example: a NewMsg at 0 s schedules a redraw at 3 s; a second NewMsg at 1
                        // s finds handler set and does nothing; once the task nulls handler, the
                        // next NewMsg schedules again.
                        fragment.handler.postDelayed(new ListRefreshTask(this, finlist), 3000);
                    }
                }
                break;
                // Chat messages reload and redraw at once, with no delay and no pending check.
                case "KAST.CHAT.NEWMSG":
                {
                    KastLoader cl = new KastLoader(context);
                    ArrayList list = cl.load(fragment.channelId,fragment.searchQuery);

                    if (fragment.dataManager.getAdapterType(fragment.channelServerIdKast) == 0)
                    {
                        ((ChannelAdapter) fragment.adapter).setItems(list);
                    }
                    else
                    {
                        ((KastAdapter) fragment.adapter).setItems(list);
                    }


                    fragment.adapter.notifyDataSetChanged();
                }
                break;
                // Same immediate reload, for message status changes.
                case "KAST.CHAT.MSG_STAT":
                {
                    KastLoader cl = new KastLoader(context);
                    ArrayList list = cl.load(fragment.channelId,fragment.searchQuery);

                    if (fragment.dataManager.getAdapterType(fragment.channelServerIdKast) == 0) {
                        ((ChannelAdapter) fragment.adapter).setItems(list);
                    } else {
                        ((KastAdapter) fragment.adapter).setItems(list);
                    }

                    fragment.adapter.notifyDataSetChanged();
                }
                break;
                case "PreviousKastStatus":
                {
                    // loading is cleared before the footer check, so paging can resume even when
                    // no footer exists.
                    fragment.loading =false;
                    if(fragment.footerLayout!=null)
                    {
                        // Only footerLayout is null-checked, so footerView must exist whenever
                        // footerLayout does.
                        fragment.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);
                        fragment.footerView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.GONE);

                        // Any haskast other than 1, including a missing extra read as 0, hides
                        // both footers and shows the no-earlier-kasts toast.
                        int status = intent.getIntExtra("haskast",0);
                        if (status != 1)
                        {
                            fragment.footerView.setVisibility(View.GONE);
                            fragment.footerLayout.setVisibility(View.GONE);
                            fragment.settings.showToast(fragment.getString(R.string.toast_noprvkast),0);
                        }
                    }



                }

            }

        }
        else
        {
            // Stops listening; the receiver was registered with LocalBroadcastManager.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
