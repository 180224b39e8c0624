package app.listener;

import java.util.ArrayList;

import app.model.SearchResult;

/** Receives the channel discovery sections once they are loaded. */
public interface ProgressCallback {
    void setResults(ArrayList<SearchResult> popular, ArrayList<SearchResult> nearby, ArrayList<SearchResult> invited,
                    ArrayList<SearchResult> recent, ArrayList<SearchResult> featured);
}
