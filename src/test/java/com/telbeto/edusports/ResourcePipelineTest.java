package com.telbeto.edusports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** The app's resources, linked by aapt with the libraries', are what the code reads under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void resourcesResolveAndNumericSoundIdsStay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.telbeto.edusports", context.getString(R.string.config_package));
        // XmppMessageHandler, KastChatBroadcastReceiver and KastChatMessageReceiver name their sounds by these
        // numbers, which res/values/public.xml pins to chat_tone and notification_tone
        try (InputStream chat = context.getResources().openRawResource(2131689472);
             InputStream notification = context.getResources().openRawResource(2131689474)) {
            assertTrue(chat.read() >= 0 && notification.read() >= 0);
        }
        String first = context.getResources().getStringArray(R.array.countrycode)[0];
        assertTrue(first.startsWith("code="));
        View splash = LayoutInflater.from(context).inflate(R.layout.activity_flashscreen, null);
        assertTrue(splash.findViewById(R.id.af_flashImg) != null);
    }
}
