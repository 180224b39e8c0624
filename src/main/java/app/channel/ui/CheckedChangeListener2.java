package app.channel.ui;

import android.widget.CompoundButton;

class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    final SubscribeFragment owner;

    CheckedChangeListener2(SubscribeFragment subscribeFragment){

        owner = subscribeFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Stores the filter flag as 1 when checked, 0 otherwise, without changing any view.
        owner.dbHelper.updateFilter(
                owner.subscriptionId,
                (isChecked ? 1 : 0));
    }
}
