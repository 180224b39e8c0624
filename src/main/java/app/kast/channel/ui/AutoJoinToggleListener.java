package app.kast.channel.ui;

import android.widget.CompoundButton;

/** Join the channel's new group when a chat group is dissolved: stored as 1 or 0. */
class AutoJoinToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;

    AutoJoinToggleListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.dbHelper.getDatabase().execSQL("UPDATE LK_Channel SET AutoJoinOnGroupDiss=? WHERE _id=?",
                new Object[]{isChecked ? 1 : 0, owner.subscriptionId});
    }
}
