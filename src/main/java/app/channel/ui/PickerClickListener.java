/*
 * Click handler that opens a value picker for the current slot, but only while slotState is 0.
 */
package app.channel.ui;

import android.view.View;

import app.channel.form.ValuePickerDialog;

class PickerClickListener implements View.OnClickListener {
    final ViewActionHandler fragment;
    final String value;

    PickerClickListener(ViewActionHandler viewActionHandler, String string){

        fragment = viewActionHandler;
        value = string;
    }

    @Override
    public void onClick(View v) {
        if (fragment.slotState == 0) {
            // The second argument is true when a value other than "0" is already selected. The
            // current selection is passed as the starting value.
            ValuePickerDialog pickerDialog = new ValuePickerDialog(fragment
                    .getActivity(), (!fragment.selectedValue.equals("0")),
                    2, fragment
                    .selectedValue, 0, new PickerResultListener
                    (this));
            pickerDialog.show();
        }
    }
}
