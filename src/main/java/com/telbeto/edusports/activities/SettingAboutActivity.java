/*
 * Screen that sets up a toolbar with an up arrow and shows the app name and a version string. The
 * version is read from the package manager and formatted into a string resource.
 */
package com.telbeto.edusports.activities;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;

/** About the app: its name and installed version. */
public class SettingAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        setSupportActionBar((Toolbar) findViewById(R.id.about_toolbar));
        getSupportActionBar().setTitle(getString(R.string.setting_about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stays empty if the package lookup throws, so the version line can still be formatted.
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName can be null; in that case the numeric versionCode is shown instead, so a
            // versionCode of 12 gives "12".
            version = info.versionName == null ? String.valueOf(info.versionCode) : info.versionName;
        } catch (Exception ignored) {
            // the app's own package is always there
        }
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes this screen and returns to whichever screen opened it.
        finish();
        return true;
    }
}
