/*
 * Carries one kast row of a channel as public fields, filled from the constructor's arguments in
 * order. DirectoryEntry extends this class and passes false for canDelete, so canDelete starts
 * false for every directory entry.
 */
package app.channel.model;

/** One kast (message) row of a channel, as the kast pager reads it. */
public class ChannelItem2 {
    public long id, channelId, kastServerId, channelServerId, lastChatThreadId;
    /**
     * Dates and coordinates are kept as the strings the caller passes; nothing in this class
     * parses them.
     */
    public String receivedOn, channelName, channelHandle, chatMobileNumber, updatedOn, locationLat, locationLong;
    /** The kast title; the pager sorts by it. */
    public String sortName;
    /** KastCategeory: 1 a directory/people page, 2 a progress item, 3 a kast. */
    public int kind;
    public int isRead, isMarkedRead, isBookMarked, hasNewUpdate, isDeleted, isShareable, chatType, chatStatus,
            chatUserStatus, chatUnreadCount, channelType, directoryType, urlPath, authorType, contentType;
    /**
     * Unlike the int flags beside it, this is a boolean taken straight from the caller.
     */
    public boolean canDelete;

    /**
     * The title parameter, nineteenth in the list, is stored only in sortName. This class has no
     * title field, and DirectoryEntry keeps its own copy of the title.
     */
    public ChannelItem2(long id, String receivedOn, int isRead, int isMarkedRead, int isBookMarked, int hasNewUpdate,
                        long channelId, long kastServerId, String channelName, int kind, int isDeleted,
                        String channelHandle, int isShareable, long channelServerId, int chatType, int chatStatus,
                        int chatUserStatus, int chatUnreadCount, String title, long lastChatThreadId,
                        String chatMobileNumber, int channelType, int directoryType, int urlPath, int authorType,
                        boolean canDelete, String updatedOn, String locationLat, String locationLong,
                        int contentType) {
        this.id = id;
        this.receivedOn = receivedOn;
        this.isRead = isRead;
        this.isMarkedRead = isMarkedRead;
        this.isBookMarked = isBookMarked;
        this.hasNewUpdate = hasNewUpdate;
        this.channelId = channelId;
        this.kastServerId = kastServerId;
        this.channelName = channelName;
        this.kind = kind;
        this.isDeleted = isDeleted;
        this.channelHandle = channelHandle;
        this.isShareable = isShareable;
        this.channelServerId = channelServerId;
        this.chatType = chatType;
        this.chatStatus = chatStatus;
        this.chatUserStatus = chatUserStatus;
        this.chatUnreadCount = chatUnreadCount;
        // A null title becomes an empty string, so sorting or comparing on sortName never meets a
        // null. A row with no title is compared as "".
        this.sortName = title == null ? "" : title;
        this.lastChatThreadId = lastChatThreadId;
        this.chatMobileNumber = chatMobileNumber;
        this.channelType = channelType;
        this.directoryType = directoryType;
        this.urlPath = urlPath;
        this.authorType = authorType;
        this.canDelete = canDelete;
        this.updatedOn = updatedOn;
        this.locationLat = locationLat;
        this.locationLong = locationLong;
        this.contentType = contentType;
    }
}
