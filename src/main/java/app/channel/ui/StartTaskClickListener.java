/*
 * Starts a RequirementsTask from the settings fragment's activity, passing its
 * mobile-verification, location and email requirement flags. The fragment is passed for both of
 * the final two arguments.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;

import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.utils.RequirementsTask;

public class StartTaskClickListener implements DialogInterface.OnClickListener {
    SettingsFragment.SubscribeHandler owner;
    public StartTaskClickListener(SettingsFragment.SubscribeHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This cast throws ClassCastException if the hosting activity is not a BaseActivity.
        BaseActivity ba = (BaseActivity)owner.fragment.getActivity();
        new RequirementsTask(ba, owner.fragment.mobileVerifyRequired,
                owner.fragment.locationRequired, owner.fragment.emailRequired,
                owner.fragment.fragmentSelf,owner.fragment.fragmentSelf).start();

    }

}
