/*
 * Opens the screen that fits a channel's type when the user taps it, reading every value it needs
 * from fields of the settings fragment. Nothing happens unless the fragment's subscribePending
 * flag is set, and types outside 1 to 7 do nothing. Types 1 to 3 reopen the home screen on the
 * kast inbox, 4 and 5 open a chat thread, 6 opens a cabinet screen and 7 a directory screen. For
 * types 4 to 7, a set finishFlag closes the hosting activity instead of opening anything. The
 * title passed to the constructor is used only as the chat subtitle.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.DirectoryActivity;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.core.ChannelDatabase;

public class ChannelTypeClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final String title;

    public ChannelTypeClickListener(SettingsFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        // subscribePending gates the whole switch, so with it false a tap is ignored.
        if (fragment.subscribePending)
            switch (fragment.channelType) {
                case 1:
                case 2:
                case 3: {
                    Intent intent = new Intent(fragment.getActivity(), HomeActivity.class);
                    intent.putExtra("FragmentToPlace","KastInbox");
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in the task and
                    // closes the activities above it, rather than stacking a new copy. The extras
                    // tell it to place the kast inbox fragment for this channel.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("channelServerID", fragment.serverChannelId);
                    intent.putExtra("channelID", fragment.subscriptionId);
                    intent.putExtra("channelName", fragment.channelName);
                    intent.putExtra("channelDesc", fragment.channelDescription);
                    intent.putExtra("openInbox",true);
                    fragment.startActivity(intent);
                    break;
                }
                // Types 4 and 5 share the chat path: threadtype is always sent as 4 and kastid as
                // 0, whatever the channel type.
                case 4:
                case 5: {
                    if (!fragment.finishFlag) {
                        // The chat needs the local thread id for this subscription, which is
                        // looked up in the channel database from subscriptionId.
                        long threadId = new ChannelDatabase(fragment.getContext()).getThreadId(fragment.subscriptionId);
                        Intent intent = new Intent(fragment.getActivity(), KastChatActivity.class);
                        intent.putExtra("pthreadid",threadId);
                        intent.putExtra("kastid",0);
                        intent.putExtra("title",fragment.channelName);
                        intent.putExtra("channelid",fragment.subscriptionId);
                        intent.putExtra("titlesub", title);
                        intent.putExtra("threadtype",4);
                        // Request code 26 is shared by the chat, cabinet and directory launches,
                        // so a result cannot be told apart by its code alone.
                        fragment.startActivityForResult(intent, 26);
                    } else
                        fragment.getActivity().finish();
                    break;
                }
                case 6: {
                    if(!fragment.finishFlag) {
                        Intent intent;
                        // The show_old_cabinet_UI string resource picks the screen: exactly "0"
                        // opens the expandable list, and any other value opens the plain list.
                        if (fragment.getActivity().getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                            intent = new Intent(fragment.getActivity(), CabinetExpandableListView.class);
                        } else {
                            intent = new Intent(fragment.getActivity(), CabinetListActivity.class);
                        }
                        intent.putExtra("title",fragment.channelName);
                        intent.putExtra("channelid",fragment.subscriptionId);
                        fragment.startActivityForResult(intent,26);
                    } else
                        fragment.getActivity().finish();
                    break;
                }
                case 7: {
                    if(!fragment.finishFlag) {
                        // The enable_new_dir resource chooses between the two directory screens:
                        // "0" gives DirectoryActivity and anything else gives
                        // DirectoryNewActivity. Both get the same extras.
                        if(fragment.getContext().getResources().getString(R.string.enable_new_dir).equals("0")){
                            Intent intent = new Intent(fragment.getActivity(), DirectoryActivity.class);
                            intent.putExtra("title",fragment.channelName);
                            intent.putExtra("channelid",fragment.subscriptionId);
                            intent.putExtra("channelHandle",fragment.channelHandle);
                            intent.putExtra("channelcategory", fragment.channelCategory);
                            intent.putExtra("channelIconURL",fragment.channelIconUrl);
                            intent.putExtra("authorType",fragment.authorType);
                            intent.putExtra("channelType",fragment.channelType);
                            fragment.startActivityForResult(intent, 26);
                            break;
                        }else {
                            Intent intent = new Intent(fragment.getActivity(), DirectoryNewActivity.class);
                            intent.putExtra("title", fragment.channelName);
                            intent.putExtra("channelid", fragment.subscriptionId);
                            intent.putExtra("channelHandle", fragment.channelHandle);
                            intent.putExtra("channelcategory", fragment.channelCategory);
                            intent.putExtra("channelIconURL", fragment.channelIconUrl);
                            intent.putExtra("authorType", fragment.authorType);
                            intent.putExtra("channelType", fragment.channelType);
                            fragment.startActivityForResult(intent, 26);
                            break;
                        }
                    } else
                        fragment.getActivity().finish();
                    break;
                }
            }
    }
}
