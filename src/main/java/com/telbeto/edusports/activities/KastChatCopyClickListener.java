package com.telbeto.edusports.activities;

import android.app.Activity;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Click handler that copies the first selected message's text to the clipboard, then resets the
 * chat header and refreshes the message list whether or not anything was copied.
 */
class KastChatCopyClickListener implements View.OnClickListener {
    final KastChatActivity activity;

    KastChatCopyClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedMessages != null) {
            // Only index 0 is read, so with several messages selected just the first is copied,
            // and only when its content type is 0; other types get a cannot-copy toast.
            if (activity.selectedMessages[0].contentType == 0) {
                // Before Honeycomb only the old text ClipboardManager exists; later versions set a
                // plain-text ClipData labelled Copied msg.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    clipboard.setText(activity.selectedMessages[0].text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied msg", activity.selectedMessages[0].text);
                    clipboard.setPrimaryClip(clip);
                }
                AppCore.AppState.viewUtils.showToast("Messge copied", Toast.LENGTH_SHORT);
            } else {
                AppCore.AppState.viewUtils.showToast("Messge cannot be copied", Toast.LENGTH_SHORT);
            }
        }
        // Runs even when there is no selection, so the header is reset after every click.
        activity.resetChatHeader();
        if(activity.messageAdapter!=null)
            activity.messageAdapter.notifyDataSetChanged();
    }
}
