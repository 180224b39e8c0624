package app.channel.data;

import java.util.ArrayList;

import app.channel.model.DirectoryEntry;

/** The directory (contact) list last opened, handed from the list screens to the kast pager. */
public class DirectoryRegistry {
    public static ArrayList<DirectoryEntry> entries;
}
