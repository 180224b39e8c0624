package adapter;

import app.channel.model.ChannelItem2;

import java.util.Comparator;

/**
 * Swaps the arguments so the same natural-order comparison sorts descending.
 */
class ReverseOrderComparator implements Comparator<ChannelItem2> {
    final ChannelPagerAdapter adapter;

    ReverseOrderComparator(ChannelPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(ChannelItem2 c1, ChannelItem2 c2) {
        return adapter.compareChannels(c2, c1);
    }
}
