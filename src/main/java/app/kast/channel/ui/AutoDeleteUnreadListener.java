/*
 * Writes the unread switch to AutoDeleteIncludeUnRead in the subscription's LK_Channel row
 * whenever it flips.
 */
package app.kast.channel.ui;

import android.widget.CompoundButton;

/** Auto-delete also takes unread kasts: stored as 1 or 0 for the subscription. */
class AutoDeleteUnreadListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;

    AutoDeleteUnreadListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires when the check state is set from code, not only on a tap.
        owner.dbHelper.getDatabase().execSQL("UPDATE LK_Channel SET AutoDeleteIncludeUnRead=? WHERE _id=?",
                new Object[]{isChecked ? 1 : 0, owner.subscriptionId});
    }
}
