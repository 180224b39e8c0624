package com.telbeto.edusports.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telbeto.edusports.core.basecore.AppSettings;

/**
 * Takes content shared from another app (or from a chat) and keeps it until the user opens a chat,
 * which consumes it (KastChatActivity.handleShareIntent). Meanwhile the home screen lets the user
 * pick the chat.
 */
public class ShareActivity extends Activity {
    public static Intent pendingShareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
            pendingShareIntent = intent;
            Intent home = new Intent(this, AppSettings.homeType != 8 ? HomeActivity.class : GalleryHomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("FragmentToPlace", "SubscribedChannel");
            startActivity(home);
        }
        finish();
    }
}
