package app.channel.model;

import java.io.Serializable;

/** One media item handed to the players, the gallery and the full-screen viewers. */
public class MediaData implements Serializable {
    public long id, fileSize;
    public String title, filePath, thumbnailPath;
    /** The kast's URL type; 1 opens the media outside the app. */
    public int type;
    public int mediaType, position, sourceType;
    public boolean selected, downloaded;
}
