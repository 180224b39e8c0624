/*
 * Click handler for a slot cell that selects it in mode 2 and reports state 2, but only while no
 * slot is chosen (slotState 0).
 */
package app.channel.ui;

import android.view.View;

class SlotClickListener2 implements View.OnClickListener {
    final ViewActionHandler fragment;
    final int row, column;

    SlotClickListener2(ViewActionHandler viewActionHandler, int row, int column){

        fragment = viewActionHandler;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onClick(View v) {

        if(fragment.slotState == 0) {

            // The column is passed shifted by one, and the row is passed unchanged.
            fragment.selectSlot(2, row, column + 1);
            // The state is set before sendSlot, so sendSlot receives 2. It also blocks further
            // clicks on either slot listener.
            fragment.slotState = 2;
            fragment.sendSlot(fragment.slotId, fragment.slotState, "0");
        }
    }
}
