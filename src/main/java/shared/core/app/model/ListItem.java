package shared.core.app.model;

/** An entry of the cabinet list: a cabinet (type 0) or a link (type 1). */
public class ListItem {
    public static class Link {
        public String url;
    }

    public long id;
    public int type, accessLevel;
    public boolean restricted;
    public String name, title;
    public Link link;
}
