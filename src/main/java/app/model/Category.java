package app.model;

/** A channel category of the search: its icon is an image URL (iconType 1) or an icon name. */
public class Category {
    public long id;
    public String name, icon, color;
    public int iconType;
}
