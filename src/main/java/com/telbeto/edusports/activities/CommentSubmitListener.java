/*
 * Submit handler for a kast comment. It trims the text typed in the host KastCommentsFragment and
 * wraps it in a JSON command carrying the kast id and the current user id. It sends that command
 * through a MediaUploadTask that reports to a CommentInsertCallback. Empty or whitespace-only text
 * sends nothing and shows no dialog.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.core.basecore.AppCore;

import org.json.JSONException;
import org.json.JSONObject;

class CommentSubmitListener implements View.OnClickListener {
    final KastCommentsFragment host;

    CommentSubmitListener(KastCommentsFragment commentsFragment) {
        host = commentsFragment;
    }

    @Override
    public void onClick(View view) {
        String comment_text = host.commentText.getText().toString().trim();

        if(!comment_text.isEmpty()) {

            try {
                // The progress dialog is shown only when it exists and is not already visible, so
                // a second tap does not show it again.
                if (host.progressDialog != null && !host.progressDialog.isShowing())
                    host.progressDialog.show();

                JSONObject comment = new JSONObject();
                comment.put("commenttype", 0);
                comment.put("kastid", host.kastId);
                comment.put("commentedbytype", 1);
                comment.put("commentedby", AppCore.AppState.manager.currentUserId);
                comment.put("parentid", 0);
                comment.put("commentcontent", comment_text);

                // The outer object names the server command in _mob_command and nests the comment
                // fields under MobParam.
                JSONObject data_object = new JSONObject();
                data_object.put("_mob_command", "CommentsInsertKastComments");
                data_object.put("MobParam", comment);

                // The command is passed as a JSON string, the null argument means nothing else is
                // attached, and the callback is given this listener.
                MediaUploadTask task =
                        new MediaUploadTask(host.context, false,
                                data_object.toString(), null, new CommentInsertCallback(this));
                task.start();
            } catch (JSONException ignored) {}
        }
    }
}
