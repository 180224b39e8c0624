/*
 * Toggles the channel list's search bar based on scroll position, calling owner.toggleSearch(true)
 * in both cases.
 */
package app.channel.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telbeto.edusports.R;

class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
	ChannelListFragment owner;
	ScrollVisibilityListener(ChannelListFragment owner){
		this.owner = owner;
	}
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Integer vid = owner.layoutManager.findLastVisibleItemPosition();
        Integer pos = owner.layoutManager.findFirstVisibleItemPosition();
        // Both conditions must hold. For example, first visible 3 and last visible 14 toggle the
        // bar when it is hidden, while first 3 and last 10 do not.
        if (pos >1 && vid > 12) {
            View vv = owner.rootView.findViewById(R.id.home_search_view);
            if (vv.getVisibility()==View.GONE) {
                owner.toggleSearch(true);
            }
        }
        // Back at the top with the bar showing, it toggles again, unless a search is in progress,
        // which keeps the bar up.
        if (pos==0) {
            View vv = owner.rootView.findViewById(R.id.home_search_view);
            if (vv.getVisibility() == View.VISIBLE && !owner.searching) {
                owner.toggleSearch(true);
            }
        }
    }

}
