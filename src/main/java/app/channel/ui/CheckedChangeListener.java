package app.channel.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;
    final CheckBox checkBox;

    CheckedChangeListener(SubscribeFragment subscribeFragment, CheckBox checkBox){

        owner = subscribeFragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The dependent checkbox is enabled only while this one is checked. The stored flag is 1
        // or 0.
        checkBox.setEnabled(isChecked);
        owner.dbHelper.updateSubscription(owner.subscriptionId, (isChecked ? 1 : 0));
    }
}
