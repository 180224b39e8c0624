package app.channel.model;

/**
 * A row of the home channel lists: either a channel or one of its chat threads.
 * channel/channelData, thread/threadItem and isThread/isHeader name the same values.
 */
public class ChannelInfo {
    public final ChannelData channelData, channel;
    public final ChannelThreadItem threadItem, thread;
    public final boolean isHeader, isThread;
    /** IsSubscribed == 1. */
    public boolean subscribed;
    /** SubscApprovalStatus == 1. */
    public boolean subscriptionApproved;

    public ChannelInfo(ChannelData data) {
        channelData = channel = data;
        threadItem = thread = null;
        isHeader = isThread = false;
    }

    public ChannelInfo(ChannelThreadItem item) {
        channelData = channel = null;
        threadItem = thread = item;
        isHeader = isThread = true;
    }

    public long getChannelId() {
        return isThread ? thread.channelId : channelData.channelId;
    }
}
