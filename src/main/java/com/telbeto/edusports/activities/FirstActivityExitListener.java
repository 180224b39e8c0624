/*
 * Exit button handler for the first screen: it logs analytics event "C", resets the shared message
 * display, then finishes the activity held by the first screen.
 */
package com.telbeto.edusports.activities;

import android.view.View;

import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.basecore.AppCore;

class FirstActivityExitListener implements View.OnClickListener{
	final FirstActivity firstActivity;
	FirstActivityExitListener(FirstActivity firstActivity){
		this.firstActivity = firstActivity;

	}
	@Override
    public void onClick(View v){
		/**
		 * For app Analytics logging
		 */
        new AppEventLogger(firstActivity.activity).logEvent("C");					
		AppCore.AppState.messages.reset();
		firstActivity.activity.finish();
	}
}
