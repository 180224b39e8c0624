package app.channel.model;

/**
 * A chat thread row; a tap opens KastChatActivity with its id, title, subtitle, type and
 * one-to-one destination. reserved1/reserved2 are two values the fillers pass that no list reads.
 */
public class ChannelThreadItem {
    public int threadId, unreadCount, threadType, messageContentType, fromUserType, deliveryStatus, isMyMsg,
            chatDeleteType;
    public long kastId, channelId;
    public String createdDate, messageContent, senderName, photoUrl, title, titleSub, oneToOneDestId;
    /** The channel type as text ("9" is a chat bot). */
    public String channelType;
    /** Set by the thread lists that show the channel a thread belongs to. */
    public String channelName;

    public ChannelThreadItem(int threadId, int unreadCount, int threadType, int messageContentType,
                             String createdDate, String messageContent, String senderName, int fromUserType,
                             long kastId, int reserved1, int reserved2, String channelType,
                             String photoUrl, String title, String titleSub, long channelId, String oneToOneDestId,
                             int deliveryStatus, int isMyMsg, int chatDeleteType) {
        this.threadId = threadId;
        this.unreadCount = unreadCount;
        this.threadType = threadType;
        this.messageContentType = messageContentType;
        this.createdDate = createdDate;
        this.messageContent = messageContent;
        this.senderName = senderName;
        this.fromUserType = fromUserType;
        this.kastId = kastId;
        this.channelType = channelType;
        this.photoUrl = photoUrl;
        this.title = title;
        this.titleSub = titleSub;
        this.channelId = channelId;
        this.oneToOneDestId = oneToOneDestId;
        this.deliveryStatus = deliveryStatus;
        this.isMyMsg = isMyMsg;
        this.chatDeleteType = chatDeleteType;
    }
}
