package com.telbeto.edusports.activities.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telbeto.edusports.activities.Flashscreen;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Base of the app's screens. A screen created before the splash has started the core in this
 * process (AppCore.startupFlag still set, e.g. the process was restarted on that screen) starts
 * it. The resumed screen is the core's current activity.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppCore.startupFlag && !(this instanceof Flashscreen)) AppCore.AppState.start(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCore.AppState.core.setCurrentActivity(this);
    }
}
