package app.model;

import app.channel.model.ChannelInfo2;

/** One grid row of up to three channels; second and third may be null. */
public class SearchResult {
    public ChannelInfo2 first, second, third;
    public boolean isLast;
}
