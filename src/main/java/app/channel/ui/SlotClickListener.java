/*
 * Click handler for a slot cell that selects it in mode 1 and reports state 1, but only while no
 * slot is chosen (slotState 0).
 */
package app.channel.ui;

import android.view.View;

class SlotClickListener implements View.OnClickListener {
    final ViewActionHandler fragment;
    final int row, column;

    SlotClickListener(ViewActionHandler viewActionHandler, int row, int column){

        fragment = viewActionHandler;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onClick(View v) {

        if(fragment.slotState == 0) {

            // The row is passed shifted by one, and the column is passed unchanged.
            fragment.selectSlot(1, row + 1, column);
            // The state is set before sendSlot, so sendSlot receives 1. It also blocks further
            // clicks on either slot listener.
            fragment.slotState = 1;
            fragment.sendSlot(fragment.slotId, fragment.slotState, "0");
        }
    }
}
