/*
 * Click handler that opens the reply panel in KastChatActivity for the first selected message. It
 * focuses the message box and shows the keyboard. It labels the quoted sender as "You" for the
 * current user, or otherwise with a name and masked number, and fills a preview chosen by content
 * type. Along the way it stores replyFrom, replyText, replyType and replyId on the activity and
 * hooks the cancel button to a ReplyPanelCloseListener.
 */
package com.telbeto.edusports.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;

class ReplyViewClickListener implements View.OnClickListener {
    final KastChatActivity chatActivity;

    ReplyViewClickListener(KastChatActivity kastchat_activity) {
        chatActivity = kastchat_activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when selectedMessages is null, and only element 0 is quoted even if more
        // messages are selected.
        if (chatActivity.selectedMessages != null) {
            TextView tv;

            // The views below belong to the reply panel in the activity's layout and are looked up
            // again on each click.
            tv = (TextView) chatActivity.findViewById(R.id.msgfrm);
            TextView m_from_content = (TextView) chatActivity.findViewById(R.id.msgtxt);

            // The media label is an IconTextView, so {fa-...} markers in its text are drawn as
            // icons.
            TextView m_med_icn = (IconTextView) chatActivity.findViewById(R.id.mediatxt);
            ImageView m_img = (ImageView) chatActivity.findViewById(R.id.a_rplymedia);
            IconTextView btn_cancel = (IconTextView) chatActivity.findViewById(R.id.cancelbtn);
            String imgpath;
            EditText msg_EditText = (EditText) chatActivity.findViewById(R.id.chat_msg);
            // The edit box takes focus before showSoftInput, because the keyboard attaches to the
            // focused view.
            msg_EditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) chatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(msg_EditText, InputMethodManager.SHOW_IMPLICIT);
            tv.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);

            // Sender label with the middle of the sender's number masked
            String rplfromstring = chatActivity.selectedMessages[0].fromName;
            // The first 4 and last 2 characters are kept, and lowercase letters and digits in
            // between become X: "9876543210" gives "9876XXXX10". A number shorter than 6 characters
            // is shown as stored.
            if (chatActivity.selectedMessages[0].fromNumber.length() < 6) chatActivity.replyFrom = rplfromstring + "  " + chatActivity.selectedMessages[0].fromNumber;
            else chatActivity.replyFrom = rplfromstring + "  " + chatActivity.selectedMessages[0].fromNumber.substring(0, 4) + chatActivity.selectedMessages[0].fromNumber.substring(4, chatActivity.selectedMessages[0].fromNumber.length() - 2).replaceAll("[[a-z][0-9]]", "X") + chatActivity.selectedMessages[0].fromNumber.substring(chatActivity.selectedMessages[0].fromNumber.length() - 2, chatActivity.selectedMessages[0].fromNumber.length());

            // replyFrom is computed for every sender, but it is displayed only when the sender id
            // differs from the current user. In that case the label and the rp_border strip get a
            // second colour; otherwise they show "You" in the first colour.
            if (chatActivity.selectedMessages[0].fromDid.equals(AppCore.AppState.manager.currentUserId)) {
                tv.setTextColor(Color.parseColor("#FFA500"));
                chatActivity.findViewById(R.id.rp_border).setBackgroundColor(Color.parseColor("#FFA500"));

                tv.setText("You");
            } else {
                tv.setText(chatActivity.replyFrom);
                tv.setTextColor(Color.parseColor("#800080"));
                chatActivity.findViewById(R.id.rp_border).setBackgroundColor(Color.parseColor("#800080"));

            }

            // The text label is shown for every content type.
            m_med_icn.setVisibility(View.VISIBLE);
            // A previous quote's preview goes first; the case below shows this one's.
            m_img.setVisibility(View.GONE);
            chatActivity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.GONE);
            // contentType selects the preview: 0 is text, 1 image, 2 video, 3 audio, 4 pdf and 5
            // location. Any other value sets no label text and leaves replyText and replyType as
            // they were.
            int m_type = chatActivity.selectedMessages[0].contentType;
            switch (m_type) {
                case 1:
                    m_img.setVisibility(View.VISIBLE);
                    m_med_icn.setText("{fa-camera} Image");
                    // A downloaded image is read from the app's files directory under the thread's
                    // folder, and otherwise the remote URL is loaded. For example, thread 7 with
                    // mediaPath a.jpg gives <filesDir>/LK/Chat/7/a.jpg.
                    if (!chatActivity.selectedMessages[0].mediaPath.isEmpty())
                        imgpath = chatActivity.getFilesDir() + "/LK" + "/Chat" + "/" + chatActivity.selectedMessages[0].pThreadId + "/" + chatActivity.selectedMessages[0].mediaPath;
                    else
                        imgpath = chatActivity.selectedMessages[0].mediaUrl;

                    // The reply text for an image is its remote URL even when the preview comes
                    // from a local file, and location below does the same.
                    chatActivity.replyText = chatActivity.selectedMessages[0].mediaUrl;
                    chatActivity.replyType = chatActivity.selectedMessages[0].contentType;
                    ImageLoader.with(chatActivity.getApplicationContext()).manager().load(imgpath).into(m_img);
                    break;
                case 5:
                    m_img.setVisibility(View.VISIBLE);
                    m_med_icn.setText("{fa-map-marker} Location");
                    if (!chatActivity.selectedMessages[0].mediaPath.isEmpty())
                        imgpath = chatActivity.getFilesDir() + "/LK" + "/Chat" + "/" + chatActivity.selectedMessages[0].pThreadId + "/" + chatActivity.selectedMessages[0].mediaPath;
                    else imgpath = chatActivity.selectedMessages[0].mediaUrl;
                    chatActivity.replyText = chatActivity.selectedMessages[0].mediaUrl;
                    chatActivity.replyType = chatActivity.selectedMessages[0].contentType;
                    ImageLoader.with(chatActivity.getApplicationContext()).manager().load(imgpath).into(m_img);
                    break;
                case 0:
                    m_img.setVisibility(View.GONE);

                    m_med_icn.setText(chatActivity.selectedMessages[0].text);
                    chatActivity.replyText = chatActivity.selectedMessages[0].text;
                    chatActivity.replyType = chatActivity.selectedMessages[0].contentType;
                    break;
                case 2:
                    m_img.setVisibility(View.VISIBLE);

                    m_med_icn.setText("{fa-video-camera} Video");
                    // For video the stored reply text is the media URL with a pv suffix, while the
                    // preview uses a local pv<id> thumbnail.
                    chatActivity.replyText = chatActivity.selectedMessages[0].mediaUrl + "pv";
                    // With a local media path the thumbnail name comes from the message id, not
                    // from mediaPath, and without one the preview loads mediaUrl directly.
                    if (!chatActivity.selectedMessages[0].mediaPath.isEmpty()) {
                        // The thumbnail is tried first as pv<id>.jpeg and, if that file is absent,
                        // as pv<id>.JPEG. For id 42 in thread 7 that is .../LK/Chat/7/pv42.jpeg,
                        // then .../LK/Chat/7/pv42.JPEG.
                        imgpath = chatActivity.getFilesDir() + "/LK" + "/Chat" + "/" + chatActivity.selectedMessages[0].pThreadId + "/" + "pv" + chatActivity.selectedMessages[0].id + ".jpeg";
                        File f = new File(imgpath);
                        if (!f.exists())
                            imgpath = chatActivity.getFilesDir() + "/LK" + "/Chat" + "/" + chatActivity.selectedMessages[0].pThreadId + "/" + "pv" + chatActivity.selectedMessages[0].id + ".JPEG";
                    } else
                        imgpath = chatActivity.selectedMessages[0].mediaUrl;
                    chatActivity.replyType = chatActivity.selectedMessages[0].contentType;

                    ImageLoader.with(chatActivity.getApplicationContext()).manager().load(imgpath).into(m_img);
                    break;
                case 3:
                    // Audio and pdf load no image, since m_img stays hidden from the reset above,
                    // and a type icon is shown instead.
                    m_med_icn.setText("{fa-headphones} Audio");
                    chatActivity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.VISIBLE);

                    ((IconTextView) chatActivity.findViewById(R.id.rpl_mediatypeicon)).setText("{fa-headphones}");
                    chatActivity.replyText = chatActivity.selectedMessages[0].mediaUrl;
                    chatActivity.replyType = chatActivity.selectedMessages[0].contentType;
                    break;
                case 4:
                    m_med_icn.setText("{fa-file-pdf-o} Pdf");
                    chatActivity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.VISIBLE);

                    ((IconTextView) chatActivity.findViewById(R.id.rpl_mediatypeicon)).setText("{fa-file-pdf-o}");
                    chatActivity.replyText = chatActivity.selectedMessages[0].mediaUrl;
                    chatActivity.replyType = chatActivity.selectedMessages[0].contentType;
                    break;
                default:
                    break;
            }

            // replyId is set for every quoted message, whatever its content type.
            chatActivity.replyId = chatActivity.selectedMessages[0].messageUid;
            // setOnClickListener replaces any close listener attached on an earlier click.
            btn_cancel.setOnClickListener(new ReplyPanelCloseListener(this));
        }
    }
}
