package adapter;

import java.util.ArrayList;

import app.model.SearchResult;

/** The rows of the all-channels list loaded so far. */
public class AllChannels {
    public static final ArrayList<SearchResult> channels = new ArrayList<>();
}
