package app.channel.download;

/**
 * One media or channel-icon download: what it is (mediaType 1 a channel icon, 2 a kast's media;
 * requestType 2 a kast's media its page asked for),
 * the record it is stored for (itemId), the channel whose folder receives it, and its URL.
 */
public class SubscribeRequest {
    public long kastId, itemId, channelId;
    public int mediaType, requestType, status;
    public String url, tag, fileName;

    /** Names the file after the last part of the URL's path, or after the item when it has none. */
    public void prepare() {
        String path = url == null ? "" : url.replaceFirst("[?#].*$", "");
        fileName = path.substring(path.lastIndexOf('/') + 1);
        if (fileName.isEmpty()) fileName = String.valueOf(itemId);
        status = 0;
    }
}
