package adapter;

import android.view.View;

/**
 * Opens the channel one after pageIndex * columnCount. For example, page 2 with 3 columns opens 7.
 */
class NextPageClickListener implements View.OnClickListener {
    final ChannelListAdapter pager;
    final int pageIndex;

    NextPageClickListener(ChannelListAdapter pager, int index) {
        this.pager = pager;
        this.pageIndex = index;
    }
    @Override
    public void onClick(View view) {
        pager.openChannel(pageIndex * pager.columnCount + 1);
    }
}
