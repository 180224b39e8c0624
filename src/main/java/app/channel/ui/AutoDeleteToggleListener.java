/*
 * Reacts to the auto-delete switch in the settings screen: checking it enables the day and unread
 * controls in the owner's root view, unchecking disables them, and either way the choice is saved
 * for the owner's subscription.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.widget.CompoundButton;

import com.telbeto.edusports.R;

public class AutoDeleteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;

    public AutoDeleteToggleListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            owner.rootView.findViewById(R.id.autodelday).setEnabled(true);
            owner.rootView.findViewById(R.id.autodeleteunread).setEnabled(true);
        } else {
            owner.rootView.findViewById(R.id.autodelday).setEnabled(false);
            owner.rootView.findViewById(R.id.autodeleteunread).setEnabled(false);
        }
        // Stored as 1 for on and 0 for off.
        owner.dbHelper.setAutoDelete(owner.subscriptionId, isChecked ? 1 : 0);
    }
}
