package app.channel.ui;

import android.widget.CompoundButton;

class CheckedChangeListener4 implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;

    CheckedChangeListener4(SubscribeFragment subscribeFragment){

        owner = subscribeFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the filter flag as 1 when checked and 0 otherwise.
        owner.dbHelper.updateFilter(owner.subscriptionId,
                (isChecked ? 1 : 0));
    }
}
