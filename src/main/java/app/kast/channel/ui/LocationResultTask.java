package app.kast.channel.ui;

import android.content.Context;

import com.telbeto.edusports.core.ChannelDatabase;

/** After a new location was given for a subscription: brings the channels up to date (background thread). */
class LocationResultTask implements Runnable {
    final Context context;

    LocationResultTask(SettingsFragment fragment) {
        context = fragment.getActivity().getApplicationContext();
    }

    @Override
    public void run() {
        new ChannelDatabase(context).sync();
    }
}
