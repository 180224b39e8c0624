package adapter;

import java.util.ArrayList;

import app.model.SearchResult;

/** The rows of the channel discovery sections loaded so far. */
public class ChannelSections {
    public static final ArrayList<SearchResult> popular = new ArrayList<>(), nearby = new ArrayList<>(),
            featured = new ArrayList<>(), recent = new ArrayList<>(), invited = new ArrayList<>();
    /** The category the sections are loaded for (0 = every category). */
    public static int category;
}
