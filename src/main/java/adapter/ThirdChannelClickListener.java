package adapter;

import android.view.View;

/** Opens the third channel of a row: row 2 opens 8. */
class ThirdChannelClickListener implements View.OnClickListener {
    final ChannelListAdapter pager;
    final int row;

    ThirdChannelClickListener(ChannelListAdapter pager, int row) {
        this.pager = pager;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        pager.openChannel(row * 3 + 2);
    }
}
