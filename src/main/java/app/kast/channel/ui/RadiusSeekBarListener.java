package app.kast.channel.ui;

import android.widget.SeekBar;
import android.widget.TextView;

/** Receive radius of the channel's kasts: shows "N KM" and stores it when the user lets go. */
class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SettingsFragment owner;
    final TextView label;

    RadiusSeekBarListener(SettingsFragment owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(progress + " KM");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.dbHelper.getDatabase().execSQL("UPDATE LK_Channel SET KastReceivingRadious=? WHERE _id=?",
                new Object[]{seekBar.getProgress(), owner.subscriptionId});
    }
}
