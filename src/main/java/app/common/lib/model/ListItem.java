/*
 * Builds one node of a cabinet tree and runs database queries while doing so. It walks LK_Folder
 * upward from parentId to compose itemPath. For a file item, it loads the matching cabinet row
 * into a CabinetFile, falling back to serverId and empty strings when no row exists.
 */
package app.common.lib.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.core.ChannelDatabase;

/** A folder (itemType 0) or file (itemType 1) of a channel's cabinet tree. */
public class ListItem {
    /** The stored file behind a file item. */
    public static class CabinetFile {
        public long id;
        public int fileType, fileStatus;
        public String fileUrl, description;
    }

    public long serverId, parentId, channelTid, childCount;
    public int itemType, restricted, defaultState;
    public String itemName, lastUpdatedOn, folderIconUrl, folderIconUrlLocal, itemPath = "";
    public boolean hasFolderIcon, isFolder;
    public CabinetFile cabinetFile;

    public ListItem(long serverId, int itemType, String itemName, long parentId, long channelTid, String lastUpdatedOn,
                    CabinetExpandableListView cabinet, int hasChild, int restricted, String folderIconUrl,
                    boolean hasFolderIcon, String folderIconUrlLocal, int defaultState) {
        this.serverId = serverId;
        this.itemType = itemType;
        this.itemName = itemName;
        this.parentId = parentId;
        this.channelTid = channelTid;
        this.lastUpdatedOn = lastUpdatedOn;
        // childCount takes the hasChild int as passed; nothing is counted here.
        this.childCount = hasChild;
        this.restricted = restricted;
        this.folderIconUrl = folderIconUrl;
        this.hasFolderIcon = hasFolderIcon;
        this.folderIconUrlLocal = folderIconUrlLocal;
        this.defaultState = defaultState;
        // isFolder is true only for itemType 0; any other type yields false.
        this.isFolder = itemType == 0;
        ChannelDatabase database = new ChannelDatabase(cabinet);
        SQLiteDatabase db = database.getDatabase();
        // The path is the names from the top folder down to this item, joined by '/'.
        itemPath = itemName;
        long folder = parentId;
        // Example: for item "b.pdf" whose parent 7 is "Docs", whose own parent 3 is "Root", whose
        // parent is 0, the path is "Root/Docs/b.pdf". A parent id with no row in LK_Folder sets
        // folder to 0 and ends the walk without adding a name.
        while (folder != 0) {
            Cursor c = db.rawQuery("SELECT ParentId, ItemName FROM LK_Folder WHERE ChannelServerID=? AND serverId=?",
                    new String[]{String.valueOf(channelTid), String.valueOf(folder)});
            folder = c.moveToFirst() ? c.getLong(0) : 0;
            if (c.getCount() > 0) itemPath = c.getString(1) + "/" + itemPath;
            c.close();
        }
        // Only itemType 1 gets a cabinetFile; every other item leaves it null.
        if (itemType == 1) {
            cabinetFile = new CabinetFile();
            Cursor kast = database.getCabinetItemCursor(serverId);
            if (kast.moveToFirst()) {
                cabinetFile.id = kast.getLong(kast.getColumnIndexOrThrow("KastServerID"));
                cabinetFile.fileUrl = kast.getString(kast.getColumnIndexOrThrow("URL"));
                cabinetFile.fileType = kast.getInt(kast.getColumnIndexOrThrow("URLType"));
                cabinetFile.fileStatus = kast.getInt(kast.getColumnIndexOrThrow("IsMediaDownloading"));
                cabinetFile.description = kast.getString(kast.getColumnIndexOrThrow("Description"));
            } else {
                cabinetFile.id = serverId;
                cabinetFile.fileUrl = cabinetFile.description = "";
            }
            kast.close();
        }
    }
}
