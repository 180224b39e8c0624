package adapter;

import android.view.View;

/**
 * Opens the channel at pageIndex * columnCount. For example, page 2 with 3 columns opens 6.
 */
class PrevPageClickListener implements View.OnClickListener {
    final ChannelListAdapter pager;
    final int pageIndex;

    PrevPageClickListener(ChannelListAdapter pager, int index) {
        this.pager = pager;
        this.pageIndex = index;


    }
    @Override
    public void onClick(View view) {
        pager.openChannel(pageIndex * pager.columnCount);
    }
}
