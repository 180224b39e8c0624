/*
 * Writes the auto-delete day count to the subscription's LK_Channel row each time a key is
 * released in the field.
 */
package app.kast.channel.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/** Typing in the auto-delete days field stores the number of days (empty counts as 0). */
class AutoDeleteDaysKeyListener implements View.OnKeyListener {
    final SettingsFragment owner;

    AutoDeleteDaysKeyListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP writes, so there is one update per key. Text that is not all digits, such
        // as "" or "7a", stores 0; "14" stores 14.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            String days = ((EditText) v).getText().toString().trim();
            owner.dbHelper.getDatabase().execSQL("UPDATE LK_Channel SET AutoDeleteDays=? WHERE _id=?",
                    new Object[]{days.matches("\\d+") ? Integer.parseInt(days) : 0, owner.subscriptionId});
        }
        // Returning false leaves the key event to the EditText, so the text still changes.
        return false;
    }
}
