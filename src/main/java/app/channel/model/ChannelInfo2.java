package app.channel.model;

import java.io.Serializable;

/** A channel as the server's search and discovery lists return it. */
public class ChannelInfo2 implements Serializable {
    public long id;
    public String name, handle, category, logoUrl, description;
    public int subscribed, type, hideSubscriberCount, subscriberCount, hasPassword, hasMvr, hasApp, hasLocation;
    public boolean lastReached;
    /** What subscribing asks: a password, an intro (text, or the form introFormId), groups, a verified e-mail. */
    public String password, introText, groupAlias;
    public long introFormId;
    public int hasIntro, hasGroups, emailRequired;
}
