/*
 * Receives the value picker's result. A confirmed pick becomes the handler's selection, is saved
 * locally, and is sent for the slot.
 */
package app.channel.ui;

import app.channel.form.ValuePickerDialog;
import com.telbeto.edusports.core.ChannelDatabase;

class PickerResultListener implements ValuePickerDialog.OnValuePickedListener {
    final PickerClickListener owner;

    PickerResultListener(PickerClickListener pickerClickListener){

        owner = pickerClickListener;
    }

    @Override
    public void onValuePicked(boolean ok, String pickedValue) {
        // A cancelled picker (ok false) leaves the selection and the stored data unchanged.
        if (ok) {
            owner.fragment.selectedValue = pickedValue;

            ChannelDatabase db = new ChannelDatabase(owner.fragment.getActivity());
            // The pick is saved under the handler's slotId.
            db.saveSelection(owner.fragment.selectedValue, owner
                    .fragment.slotId);

            // The choice is stored together with the click listener's captured value and the slot
            // label.
            owner.fragment.saveSlotChoice(owner.fragment.selectedValue, owner.value,
                    owner.fragment.slotLabel);
            // The slot is sent with state 3 and the picked value. The handler's own slotState is
            // not changed here.
            owner.fragment.sendSlot(owner.fragment.slotId, 3, owner
                    .fragment.selectedValue);
        }
    }
}
