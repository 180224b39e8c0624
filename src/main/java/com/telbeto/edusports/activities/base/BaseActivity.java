package com.telbeto.edusports.activities.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.activities.Flashscreen;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Base of the app's screens. A screen created before the splash has started the core in this
 * process (AppCore.startupFlag still set, e.g. the process was restarted on that screen) starts
 * it. The resumed screen is the core's current activity.
 */
public class BaseActivity extends AppCompatActivity {

    /** The toolbar calls the screens make on their action bar. */
    public class Bar {
        public void a(CharSequence title) { if (bar() != null) bar().setTitle(title); }

        public void b(float elevation) { if (bar() != null) bar().setElevation(elevation); }

        public void c(int title) { if (bar() != null) bar().setTitle(title); }

        public void d(boolean up) { if (bar() != null) bar().setDisplayHomeAsUpEnabled(up); }

        public void e(boolean home) { if (bar() != null) bar().setDisplayShowHomeEnabled(home); }

        public void f(boolean enabled) { if (bar() != null) bar().setHomeButtonEnabled(enabled); }

        private ActionBar bar() { return getSupportActionBar(); }
    }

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

    /** setSupportActionBar. */
    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** The support action bar. */
    public Bar f() {
        return new Bar();
    }
}
