package app.channel.model;

/** A kast's media as a record of its channel: where it is, how far it is downloaded, what it belongs to. */
public class ChannelRecord extends MediaData {
    public enum MediaType { KAST_MEDIA }

    public int kastId, urlPath, mediaSize, downloadStatus, fileType;
    public String url, mediaPath, previewPath, channelName;
    public long duration, channelServerId, kastServerId, formId;
    public MediaType recordType;
    public boolean shareable, deletable;
}
