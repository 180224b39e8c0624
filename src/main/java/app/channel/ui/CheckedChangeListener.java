/*
 * Keeps a dependent checkbox's enabled state in step with a toggle, and stores the toggle's state
 * as a subscription flag for the settings screen's current subscription.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment owner;
    final CheckBox checkBox;

    public CheckedChangeListener(SettingsFragment subscribeFragment, CheckBox checkBox){

        owner = subscribeFragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Enables the checkbox given to the constructor, which is not necessarily the button that
        // fired the event.
        checkBox.setEnabled(isChecked);
        // Stores 1 when checked and 0 when unchecked, for the owner's subscriptionId.
        owner.dbHelper.updateSubscription(owner.subscriptionId, (isChecked ? 1 : 0));
    }
}
