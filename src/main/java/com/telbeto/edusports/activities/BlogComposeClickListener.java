/*
 * Click handler that opens the blog compose screen for the activity's current channel, passing its
 * title and id. It starts the screen for a result under request code 1001.
 */
package com.telbeto.edusports.activities;

import android.content.Intent;
import android.view.View;

class BlogComposeClickListener implements View.OnClickListener {
    final WebStoreActivity webStoreActivity;

    BlogComposeClickListener(WebStoreActivity webStoreActivity1) {
        webStoreActivity = webStoreActivity1;
    }

    public void onClick(View v) {
        Intent intent = new Intent(webStoreActivity.getApplicationContext(), BlogComposeActivity.class);
        intent.putExtra("channelname", webStoreActivity.title);
        intent.putExtra("channelid", webStoreActivity.channelId);
        // startActivityForResult delivers the outcome back to webStoreActivity tagged with 1001.
        webStoreActivity.startActivityForResult(intent, 1001);
    }
}
