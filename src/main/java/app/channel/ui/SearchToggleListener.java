/*
 * Adapter listener that passes each new search state straight to the fragment's toggleSearch.
 */
package app.channel.ui;

import app.channel.adapter.ChannelSearchAdapter;

class SearchToggleListener implements ChannelSearchAdapter.SearchChangeListener {
    final SearchFragment fragment;

    SearchToggleListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchChanged(boolean state) {
        fragment.toggleSearch(state);
    }
}
