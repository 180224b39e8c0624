package app.listener;

import java.util.ArrayList;

import app.model.SearchResult;

/** Receives one more page of the all-channels list. */
public interface ItemListener {
    void appendItems(ArrayList<SearchResult> items);
}
