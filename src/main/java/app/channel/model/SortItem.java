/*
 * Holds one channel sort option: an id, the field it sorts on, its label and a default flag, all
 * set by the constructor.
 */
package app.channel.model;

/** A sort field a channel offers. */
public class SortItem {
    public long id;
    public String sortFieldName, displayText;
    public boolean isDefault;

    public SortItem(long id, String sortFieldName, String displayText, boolean isDefault) {
        this.id = id;
        this.sortFieldName = sortFieldName;
        this.displayText = displayText;
        this.isDefault = isDefault;
    }
}
