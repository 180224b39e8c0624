/*
 * Holds one channel row of the home lists, with its last message and its counters, as public
 * fields set by the constructor. The constructor copies each argument into its matching field. Its
 * parameter order differs from the order of the field declarations, so callers must follow the
 * parameter list.
 */
package app.channel.model;

import java.util.Date;

/**
 * One local channel row as the home lists read it from ChannelDatabase, with its last message and
 * counters. The constructor takes the columns in the order the list fragments read them.
 */
public class ChannelData {
    public long channelId, serverChannelId;
    public String name, handle, category, messageContent, msgFromName, logoUrl, lastMsgTitle;
    /** AccountHandle, sent as "titlesub". */
    public String subtitle;
    /** ChannelDesc, the subtitle of the channel's inbox. */
    public String pageTitle;
    /**
     * These ints are stored exactly as received; the class applies no range or default of its own.
     */
    public int channelType, messageContentType, isMyMsg, messageDeliveryStatus, chatUnreadCount, unreadCount,
            notificationEnabled, approvalStatus, authorType, subscriberAuthorType, lastMsgContentType,
            isParticipated, isPollClosed, hasNewUpdate, isApprovalReceipt, isLastMsgRead, sharesMobileNo, isMvr,
            sharesLocation, locationRequired, subscApprovalStatus, isLastChatRead, categoryId, categoryWeight;
    /**
     * The Date objects are stored as passed and are not copied, so changing one later also changes
     * this row.
     */
    public Date lastMsgReceivedOn, kastDate, chatDate;

    /**
     * Many neighbouring parameters share a type (runs of int flags, several Strings, three Dates),
     * so arguments passed out of order still compile and land silently in the wrong fields. id is
     * an int widened into the long channelId, so a long id must be cast before it is passed.
     */
    public ChannelData(int id, long serverChannelId, String name, String handle, String category, int channelType,
                       int messageContentType, String messageContent, int isMyMsg, int messageDeliveryStatus,
                       String msgFromName, int chatUnreadCount, int unreadCount, int notificationEnabled,
                       int approvalStatus, int authorType, int subscriberAuthorType, int lastMsgContentType,
                       int isParticipated, int isPollClosed, int hasNewUpdate, int isApprovalReceipt,
                       Date lastMsgReceivedOn, String logoUrl, int isLastMsgRead, int sharesMobileNo, int isMvr,
                       int sharesLocation, int locationRequired, String lastMsgTitle, String subtitle,
                       int subscApprovalStatus, int isLastChatRead, Date kastDate, Date chatDate, String pageTitle,
                       int categoryId, int categoryWeight) {
        this.channelId = id;
        this.serverChannelId = serverChannelId;
        this.name = name;
        this.handle = handle;
        this.category = category;
        this.channelType = channelType;
        this.messageContentType = messageContentType;
        this.messageContent = messageContent;
        this.isMyMsg = isMyMsg;
        this.messageDeliveryStatus = messageDeliveryStatus;
        this.msgFromName = msgFromName;
        this.chatUnreadCount = chatUnreadCount;
        this.unreadCount = unreadCount;
        this.notificationEnabled = notificationEnabled;
        this.approvalStatus = approvalStatus;
        this.authorType = authorType;
        this.subscriberAuthorType = subscriberAuthorType;
        this.lastMsgContentType = lastMsgContentType;
        this.isParticipated = isParticipated;
        this.isPollClosed = isPollClosed;
        this.hasNewUpdate = hasNewUpdate;
        this.isApprovalReceipt = isApprovalReceipt;
        // In the parameter list, lastMsgReceivedOn sits among the int flags, between
        // isApprovalReceipt and logoUrl.
        this.lastMsgReceivedOn = lastMsgReceivedOn;
        this.logoUrl = logoUrl;
        this.isLastMsgRead = isLastMsgRead;
        this.sharesMobileNo = sharesMobileNo;
        this.isMvr = isMvr;
        this.sharesLocation = sharesLocation;
        this.locationRequired = locationRequired;
        this.lastMsgTitle = lastMsgTitle;
        // subtitle and pageTitle arrive near the end of the parameter list, after lastMsgTitle,
        // not next to name.
        this.subtitle = subtitle;
        this.subscApprovalStatus = subscApprovalStatus;
        this.isLastChatRead = isLastChatRead;
        this.kastDate = kastDate;
        this.chatDate = chatDate;
        this.pageTitle = pageTitle;
        this.categoryId = categoryId;
        this.categoryWeight = categoryWeight;
    }
}
