/*
 * Scroll handler for the kast inbox. On every scroll callback it decides which "load older" footer
 * to show, shows or hides the scroll-to-top button, and collapses an open submenu when scrolling
 * starts or stops.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AbsListView;

import com.telbeto.edusports.R;

class ListScrollListener implements AbsListView.OnScrollListener {
    final KastInboxFragment fragment;

    ListScrollListener(KastInboxFragment kastInboxFragment){

        fragment = kastInboxFragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Case one: older kasts can still be fetched and no search is active.
        if (fragment.loadPreviousKast &&
                fragment.hasPreviousKasts == 1 && (fragment.searchText == null || fragment
                .searchText.isEmpty())) {

            // When the list overflows the screen, footerView is shown and footerLayout is kept
            // INVISIBLE, so it still holds its space.
            if ((totalItemCount > visibleItemCount) && (visibleItemCount != 0)) {

                fragment.footerView.setVisibility(View.VISIBLE);
                fragment.footerLayout.setVisibility(View.INVISIBLE);
            } else {

                fragment.footerView.setVisibility(View.INVISIBLE);

                // When the list fits on screen, footerLayout is shown only if the database holds
                // kasts for this channel.
                if(fragment.dbHelper.hasKastsFor(fragment.serverChannelId)){

                    fragment.footerLayout.setVisibility(View.VISIBLE);
                }
                else{

                    fragment.footerLayout.setVisibility(View.GONE);
                }
            }
        }else if(fragment.loadPreviousKast && fragment.hasPreviousKasts == 0 && totalItemCount < 7){

            fragment.footerView.setVisibility(View.INVISIBLE);

            if(fragment.dbHelper.hasKastsFor(fragment.serverChannelId)){

                fragment.footerLayout.setVisibility(View.VISIBLE);
            }
            else{

                fragment.footerLayout.setVisibility(View.GONE);
            }
        }

        // The up button shows once the first visible row is past index 1 and the last row is not
        // on screen. For example, with 20 rows, first 5 and 8 visible, 13 is not 20, so the button
        // shows.
        if(firstVisibleItem > 1 && (totalItemCount != (firstVisibleItem + visibleItemCount))){

            fragment.rootView.findViewById(R.id.upFAB).setVisibility(View.VISIBLE);
        }else{

            fragment.rootView.findViewById(R.id.upFAB).setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Any scroll-state change, starting or stopping, closes an open submenu.
        if(fragment.subMenuOpen){

            fragment.collapseSubMenu();
        }

    }
}
