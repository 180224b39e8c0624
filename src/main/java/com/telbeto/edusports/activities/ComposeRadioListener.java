package com.telbeto.edusports.activities;

import android.widget.RadioGroup;

/**
 * Passes the checked radio button id to the compose screen.
 */
class ComposeRadioListener implements RadioGroup.OnCheckedChangeListener {
    final ComposeMessageActivity owner;

    ComposeRadioListener(ComposeMessageActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the checked button's view id, or -1 when the group is cleared.
        owner.setSelectedOption(i);
    }
}
