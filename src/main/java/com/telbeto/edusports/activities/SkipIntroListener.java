/*
 * Skip button handler for the first-screen intro. It runs a ChannelLoader for the intro screen's
 * activity. Only when load returns false does it store intro state 1 both in the database and on
 * AppCore's manager, log event B, open home and finish the intro screen.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChannelLoader;

class SkipIntroListener implements View.OnClickListener {
    final FirstScreenIntroHelp screen;

    SkipIntroListener(FirstScreenIntroHelp scr) {
        screen = scr;
    }

    @Override
    public void onClick(View view) {
        ChannelLoader loader = new ChannelLoader(screen.activity);
        // When load returns true, the intro stays open and no state is changed.
        if(!loader.load()) {
            new ChannelDatabase(screen.activity).saveIntroState(1);
            AppCore.AppState.manager.introState = 1;
            AppEventLogger eventLogger = new AppEventLogger(screen.activity);
            eventLogger.logEvent("B");
            AppCore.AppState.manager.openHome();
            screen.finish();
        }
    }
}
