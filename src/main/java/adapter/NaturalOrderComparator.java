package adapter;

import app.channel.model.ChannelItem2;

import java.util.Comparator;

/**
 * Sorts channels ascending by passing both arguments in order to the adapter's natural-order
 * comparison.
 */
class NaturalOrderComparator implements Comparator<ChannelItem2> {
    final ChannelPagerAdapter adapter;

    NaturalOrderComparator(ChannelPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(ChannelItem2 c1, ChannelItem2 c2) {
        return adapter.compareChannels(c1, c2);
    }
}
