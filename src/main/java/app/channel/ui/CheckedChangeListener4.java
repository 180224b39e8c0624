/*
 * Writes a checkbox toggle straight to the database as the filter flag of the settings screen's
 * current subscription.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.widget.CompoundButton;

public class CheckedChangeListener4 implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;

    public CheckedChangeListener4(SettingsFragment subscribeFragment){

        owner = subscribeFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked gives 1 and unchecked gives 0. No view state is changed here.
        owner.dbHelper.updateFilter(owner.subscriptionId,
                (isChecked ? 1 : 0));
    }
}
