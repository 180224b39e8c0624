/*
 * Keeps the form gallery's toolbar in step with its pager tabs. On each tab selection it re-reads
 * both page fragments from the pager adapter, shows the search icon only away from the first tab,
 * and either clears the second page's filter or refreshes its list. The attach menu item is shown
 * only on the second page, and only when the first page reports a single form.
 */
package app.channel.ui;

import android.view.MenuItem;
import android.view.View;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.google.android.material.tabs.TabLayout;
import com.joanzapata.iconify.widget.IconButton;

class InboxTabListener implements TabLayout.OnTabSelectedListener {

    final FormGalleryFragment fragment;

    InboxTabListener(FormGalleryFragment f) {
        fragment = f;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Ignores selections that arrive while the fragment is not attached, since requireActivity
        // would throw then.
        if (fragment.isAdded()) {

            // The fragments are fetched again on every selection, so the pager adapter must
            // already hold one at positions 0 and 1, of these two classes.
            fragment.searchResultsFragment = (SubmittedFormsFragment) fragment.pagerAdapter.getFragment(1);
            fragment.mediaFormFragment = (FormListFragment) fragment.pagerAdapter.getFragment(0);

            if (tab.getPosition() == 0) {

                fragment.requireActivity().findViewById(R.id.inb_search_icn).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.home_search_view).setVisibility(View.GONE);
            } else {

                fragment.requireActivity().findViewById(R.id.inb_search_icn).setVisibility(View.VISIBLE);
            }

            // This branch follows the pager's current page, not the tab position tested above.
            if (fragment.viewPager.getCurrentItem() == 1) {

                // An empty filter shows every submitted form again.
                fragment.searchResultsFragment.filterForms("");

                MenuItem menuItem = fragment.attachMenuItem;
                if (menuItem != null) {
                    menuItem.setVisible(fragment.mediaFormFragment.isSingleForm());
                }
            } else {

                fragment.searchResultsFragment.refreshList();

                MenuItem menuItem = fragment.attachMenuItem;
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }

            ((IconButton) fragment.getActivity().findViewById(R.id.inb_search_icn)).setText(R.string.search_icn);
            // The search icon's text and style are reset after every selection.
            ViewUtils.applyIconStyle((View) fragment.getActivity().findViewById(R.id.inb_search_icn));
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
