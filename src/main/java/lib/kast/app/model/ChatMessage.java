/*
 * Plain holder for one chat message row: the constructor copies each column value into a public
 * field, and the list screen sets a few more fields of its own afterwards.
 */
package lib.kast.app.model;

/** One message of a chat thread, as the chat screen reads it from LK_ChatMessage. */
public class ChatMessage {
    /**
     * Numeric columns are kept as int, mediaSize included, while pThreadId and mediaDuration are
     * long.
     */
    public int id, contentType, messageTextType, replyMediaDownloadStatus, fromUserType, isRead, deliveryStatus,
            isMyMessage, sysMsgType, mediaDownloadStatus, isPreviewMedia, mediaSize, mediaStreamingType, threadType,
            mediaUploadStatus, chatDeleteType;
    public long pThreadId, mediaDuration;
    /**
     * Dates, coordinates and replyId are strings here.
     */
    public String text, replyFrom, replyText, replyId, fromName, fromNumber, fromPhoto, createdDate, receivedDate,
            mediaPath, messageUid, mediaUrl, fromDid, chatDeleteBy, latitude, longitude;
    /** Set by the list for its own use: selection, reply count, server id, delete and link state. */
    public boolean selectable = true;
    /**
     * These are not set by the constructor: they start at 0, and selectable at true, until the
     * list fills them.
     */
    public int threadCount, deleteFlag, linkType;
    public long serverId, linkId;

    /**
     * Many neighbouring parameters share a type, so a caller that swaps two ints or strings still
     * compiles and silently stores values in the wrong fields; the argument order must match this
     * list exactly.
     */
    public ChatMessage(int id, long pThreadId, int contentType, String text, String replyFrom, String replyText,
                       String replyId, int messageTextType, int replyMediaDownloadStatus, String fromName,
                       String fromNumber, String fromPhoto, String createdDate, String receivedDate, String mediaPath,
                       int fromUserType, int isRead, String messageUid, int deliveryStatus, int isMyMessage,
                       int sysMsgType, int mediaDownloadStatus, int isPreviewMedia, int mediaSize,
                       int mediaStreamingType, int threadType, int mediaUploadStatus, String mediaUrl,
                       long mediaDuration, String fromDid, int chatDeleteType, String chatDeleteBy, String latitude,
                       String longitude) {
        // Each assignment is one-to-one with no checks, so null strings stay null.
        this.id = id;
        this.pThreadId = pThreadId;
        this.contentType = contentType;
        this.text = text;
        this.replyFrom = replyFrom;
        this.replyText = replyText;
        this.replyId = replyId;
        this.messageTextType = messageTextType;
        this.replyMediaDownloadStatus = replyMediaDownloadStatus;
        this.fromName = fromName;
        this.fromNumber = fromNumber;
        this.fromPhoto = fromPhoto;
        this.createdDate = createdDate;
        this.receivedDate = receivedDate;
        this.mediaPath = mediaPath;
        this.fromUserType = fromUserType;
        this.isRead = isRead;
        this.messageUid = messageUid;
        this.deliveryStatus = deliveryStatus;
        this.isMyMessage = isMyMessage;
        this.sysMsgType = sysMsgType;
        this.mediaDownloadStatus = mediaDownloadStatus;
        this.isPreviewMedia = isPreviewMedia;
        this.mediaSize = mediaSize;
        this.mediaStreamingType = mediaStreamingType;
        this.threadType = threadType;
        this.mediaUploadStatus = mediaUploadStatus;
        this.mediaUrl = mediaUrl;
        this.mediaDuration = mediaDuration;
        this.fromDid = fromDid;
        this.chatDeleteType = chatDeleteType;
        this.chatDeleteBy = chatDeleteBy;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
