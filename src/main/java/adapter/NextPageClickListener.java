package adapter;

import android.view.View;

/**
 * Opens the channel one after pageIndex * 3 (rows always hold three channels). For example, page 2 opens 7.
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
        pager.openChannel(pageIndex * 3 + 1);
    }
}
