package adapter;

import android.view.View;

/**
 * Opens the channel at pageIndex * 3 (rows always hold three channels). For example, page 2 opens 6.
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
        pager.openChannel(pageIndex * 3);
    }
}
