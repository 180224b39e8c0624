package com.telbeto.edusports;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbeto.edusports.activities.Flashscreen;
import com.telbeto.edusports.core.LKApp;
import com.telbeto.edusports.core.basecore.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServerStandIn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: builds the launcher activity from a MAIN/LAUNCHER
 * intent as Android does, runs the main looper past the splash's 1.5 s hand-off, follows each
 * activity the app starts (as the launch router chains them) and prints the screens reached.
 * Run: mvn -q test -Dtest=StartApp. The device registers with the app server named by the
 * system property api.url; without it, the stand-in on 127.0.0.1 answers (stubs/java/standin/ApiServerStandIn).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LKApp app = (LKApp) RuntimeEnvironment.getApplication();
        String apiUrl = System.getProperty("api.url");
        ApiServerStandIn server = apiUrl == null ? new ApiServerStandIn(0, null) : null;
        AppCore.prefs.edit().putString("api_url", apiUrl != null ? apiUrl : server.url("/lkapi")).commit();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, Flashscreen.class.getName());
            }
            Activity screen = show(launch);
            for (int hop = 0; hop < 10; hop++) {
                Intent next = awaitStartedActivity(15000);
                if (next == null) break;
                String name = next.getComponent().getClassName();
                try {
                    Class.forName(name);
                } catch (ClassNotFoundException e) {
                    System.out.println("-> " + name + ": not part of the app yet");
                    break;
                }
                screen = show(next);
            }
            assertNotNull(screen);
        } finally {
            if (server != null) server.stop();
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + activity.getTitle());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) System.out.println("   text: " + text);
        return activity;
    }

    /**
     * Runs the main looper (100 ms of its clock a step) and lets background work run until the
     * app starts an activity; null when none is started within timeoutMs of real time.
     */
    public static Intent awaitStartedActivity(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
