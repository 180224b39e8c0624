package app.kast.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.MapsActivity;

/**
 * "View map" of the channel's receive range: the map with the user's location and a circle of the
 * range set on the seek bar, whose range the settings keep.
 */
class ViewMapClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ViewMapClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), MapsActivity.class);
        intent.putExtra("requestFrom", "ReceptRange");
        intent.putExtra("currentRange", ((SeekBar) fragment.rootView.findViewById(R.id.loc_seekbar)).getProgress());
        // The chosen range comes back with request 1, which rebinds the channel settings.
        fragment.startActivityForResult(intent, 1);
    }
}
