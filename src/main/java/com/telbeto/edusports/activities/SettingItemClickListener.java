/*
 * Opens the destinations of the settings list when a row is tapped, choosing by the item id the
 * adapter reports rather than by the row position. Most ids start an activity. Ids 7 and 13 build
 * dialogs whose buttons are handled by listener classes that receive this object, and id 14 opens
 * the kast inbox for the channel given at construction. Ids outside 1 to 14 do nothing.
 */
package com.telbeto.edusports.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.channel.model.ChannelData;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppSettings;

class SettingItemClickListener implements AdapterView.OnItemClickListener {
    final SettingListActivity settingActivity;
    /**
     * Channel whose server id, local id, name and page title are sent to the inbox screen by id
     * 14.
     */
    final ChannelData channelInfo;

    SettingItemClickListener(final SettingListActivity activity, final ChannelData chinfo) {
        this.settingActivity = activity;
        this.channelInfo = chinfo;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Switches on the item id, so reordering rows does not change their actions as long as
        // each row keeps its id.
        switch ((int) id) {
            case 1:
                final Intent profile = new Intent(this.settingActivity.activity, ProfileActivity.class);
                // Passes the Settings origin as the enum constant's name.
                profile.putExtra("FROM", ProfileActivity.Origin.Settings.toString());
                this.settingActivity.startActivity(profile);
                break;
            case 2:
                final Intent settingmap = new Intent(this.settingActivity.activity, SettingMapsActivity.class);
                settingmap.putExtra("activityFrom", "Setting");
                this.settingActivity.startActivity(settingmap);
                break;
            case 3:
                final Intent mediadl = new Intent(this.settingActivity.activity, SettingMediaDLActivity.class);
                this.settingActivity.startActivity(mediadl);
                break;
            case 4:
                final Intent notification = new Intent(this.settingActivity.activity, NotificationActivity.class);
                this.settingActivity.startActivity(notification);
                break;
            case 5:
                final Intent policy = new Intent(this.settingActivity.activity, PrivacyPolicyActivity.class);
                policy.putExtra("activityFrom", "Setting");
                this.settingActivity.startActivity(policy);
                break;
            case 6:
                final Intent about = new Intent(this.settingActivity.activity, SettingAboutActivity.class);
                this.settingActivity.startActivity(about);
                break;
            case 7:
                // A one-slot Intent array is handed to the send listener together with the subject
                // and message fields.
                final Intent[] supporthelp = new Intent[1];
                final LinearLayout feedbackLayout = new LinearLayout(this.settingActivity.activity);
                feedbackLayout.setOrientation(LinearLayout.VERTICAL);
                final DisplayMetrics metrics = this.settingActivity.activity.getResources().getDisplayMetrics();
                // Converts 20 dp to pixels; at density 2.0 that gives 40 px of padding on each
                // side.
                final int px = (int) (20 * metrics.density);
                feedbackLayout.setPadding(px, 0, px, 0);
                final EditText subject = new EditText(this.settingActivity.activity);
                subject.setHint("Subject");
                feedbackLayout.setPadding(px, 0, px, 0);
                feedbackLayout.addView(subject);
                final EditText message = new EditText(this.settingActivity.activity);
                message.setHint("Message");
                feedbackLayout.setPadding(px, 0, px, 0);
                feedbackLayout.addView(message);
                final AlertDialog.Builder feedbackDialog = new AlertDialog.Builder(this.settingActivity.activity, R.style.MyAlertDialogStyle);
                feedbackDialog.setCancelable(true);
                feedbackDialog.setTitle("Send Feedback");
                feedbackDialog.setView(feedbackLayout);
                feedbackDialog.setPositiveButton("Send", new FeedbackEmailDialogListener(this, subject, message, supporthelp));
                feedbackDialog.setNegativeButton("Cancel", new CancelDialogListener(this));
                feedbackDialog.create().show();
                break;
            case 8:
                final Intent paymenttransaction = new Intent(this.settingActivity.activity, PaymentTransactionActivity.class);
                this.settingActivity.startActivity(paymenttransaction);
                break;
            case 9:
                // Removing "mobile/" leaves the site root. The app name, lowercased and with
                // spaces removed, is appended to it, so "Edu Sports" would become "edusports".
                final String applogo = "https://www.sharing.example/mobile/".replace("mobile/", "");
                final String referer = applogo + this.settingActivity.getString(R.string.app_name).replace(" ", "").toLowerCase();
                // app_share_content is a format string that receives the app name; the link
                // follows after a space.
                final String shareText = String.format(this.settingActivity.getString(R.string.app_share_content), this.settingActivity.getString(R.string.app_name)) + " " + referer;
                final Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                share.setType("text/plain");
                this.settingActivity.startActivity(Intent.createChooser(share, "Share using"));
                break;
            case 10:
                final Intent openGallery = new Intent(this.settingActivity.getApplicationContext(), GalleryActivity.class);
                // The gallery is started for a result with code 1 and the unread screen with code
                // 1111, so the settings activity can react when they return.
                this.settingActivity.startActivityForResult(openGallery, 1);
                break;
            case 11:
                final Intent openBookMark = new Intent(this.settingActivity.getApplicationContext(), BookmarkActivity.class);
                this.settingActivity.startActivity(openBookMark);
                break;
            case 12:
                final Intent openUnread = new Intent(this.settingActivity.getApplicationContext(), UnreadActivity.class);
                openUnread.putExtra("requestFrom", "Home");
                this.settingActivity.startActivityForResult(openUnread, 1111);
                break;
            case 13:
                final AlertDialog.Builder refreshdialog = new AlertDialog.Builder(this.settingActivity.activity, R.style.MyAlertDialogStyle);
                refreshdialog.setTitle("Refresh Channel Gallery");
                refreshdialog.setMessage("Do you want to Refresh Gallery?");
                // The OK button runs GallerySyncDialogListener; Cancel runs DismissDialogListener.
                refreshdialog.setPositiveButton(this.settingActivity.getApplicationContext().getString(R.string.pwd_ok), new GallerySyncDialogListener(this));
                refreshdialog.setNegativeButton(this.settingActivity.getApplicationContext().getString(R.string.cancel), new DismissDialogListener(this));
                refreshdialog.create().show();
                break;
            case 14:
                final Intent channellog;
                // userType 8 opens GalleryHomeActivity; every other type opens HomeActivity.
                if (AppSettings.userType != 8)
                    channellog = new Intent(this.settingActivity, HomeActivity.class);
                else
                    channellog = new Intent(this.settingActivity, GalleryHomeActivity.class);
                // These extras tell the home screen to place the KastInbox fragment and open the
                // inbox for this channel.
                channellog.putExtra("FragmentToPlace", "KastInbox");
                channellog.putExtra("channelServerID", this.channelInfo.serverChannelId);
                channellog.putExtra("channelID", this.channelInfo.channelId);
                channellog.putExtra("channelName", this.channelInfo.name);
                channellog.putExtra("channelDesc", this.channelInfo.pageTitle);
                channellog.putExtra("openInbox", true);
                channellog.putExtra("from", "settingListActivity");
                this.settingActivity.startActivity(channellog);
                break;
        }
    }
}
