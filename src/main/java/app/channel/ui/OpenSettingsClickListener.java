/*
 * Click listener that opens the settings dialog for the special channel fragment.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.utils.SettingsOpener;

class OpenSettingsClickListener implements View.OnClickListener {
    final SpecialChannelFragment fragment;

    OpenSettingsClickListener(SpecialChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The hosting activity must be a BaseActivity or the cast throws. The fragment's self
        // reference is passed as both of the last two arguments.
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        SpecialChannelFragment self = fragment.self;
        new SettingsOpener(activity, true, false, false, self, self).show();
    }
}
