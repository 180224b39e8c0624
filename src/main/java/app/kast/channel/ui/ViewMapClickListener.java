package app.kast.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.MapsActivity;

/**
 * "View map" of the channel's receive range: the map with the user's location and a circle of the
 * range set on the seek bar.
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
        fragment.startActivity(intent);
    }
}
