/*
 * Carries one stored form of a channel as plain public fields; the constructor fills all of them
 * except channelName.
 */
package app.channel.model;

/** A stored form of a channel: its markup, field template and sync states. */
public class ChannelItem {
    public long formItemId, serverFormId, serverChannelId;
    public String formHtml, viewHtml, formFieldsXml, formThumbnail, formName;
    public int fxdStatus, bhdStatus, vhdStatus;
    /**
     * The constructor does not set this, so it stays null until a caller assigns it.
     */
    public String channelName;

    /**
     * Each argument is stored as given; a null markup or template stays null.
     */
    public ChannelItem(long formItemId, long serverFormId, long serverChannelId, String formHtml, String viewHtml,
                       String formFieldsXml, String formThumbnail, String formName, int fxdStatus, int bhdStatus,
                       int vhdStatus) {
        this.formItemId = formItemId;
        this.serverFormId = serverFormId;
        this.serverChannelId = serverChannelId;
        this.formHtml = formHtml;
        this.viewHtml = viewHtml;
        this.formFieldsXml = formFieldsXml;
        this.formThumbnail = formThumbnail;
        this.formName = formName;
        this.fxdStatus = fxdStatus;
        this.bhdStatus = bhdStatus;
        this.vhdStatus = vhdStatus;
    }
}
