/*
 * Supplies a ViewPager with a channel's form pages, each built with its position and the channel
 * server id as arguments. The number of tabs is the size of titles, which starts with one entry.
 * pages mirrors the fragments the pager has built, so getFragment can return them and
 * getItemPosition can tell the pager which page to drop once removeItem has shrunk titles.
 */
package app.channel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.channel.ui.FormListFragment;
import app.channel.ui.SubmittedFormsFragment;

import java.util.ArrayList;

/**
 * The pages of a form channel: 0 the forms to fill (FormListFragment), 1 the submitted forms
 * (SubmittedFormsFragment). It starts with page 0; addPage adds page 1, removeItem drops it.
 */
public class FormPagerAdapter extends FragmentStatePagerAdapter {
    private final long channelServerId;
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * Indexed by position; a slot holds null until the pager builds that page, and again after the
     * page is destroyed.
     */
    private final ArrayList<Fragment> pages = new ArrayList<>();

    public FormPagerAdapter(FragmentManager fm, Context context, long channelServerId, String firstTab, String secondTab) {
        super(fm);
        this.channelServerId = channelServerId;
        titles.add(firstTab);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = position == 0 ? new FormListFragment() : new SubmittedFormsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putLong("channelserverid", channelServerId);
        page.setArguments(args);
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        while (pages.size() <= position) pages.add(null);
        // The list is first padded with nulls, so building position 1 before position 0 gives
        // [null, page].
        pages.set(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A slot is cleared only while it still holds this fragment, so a newer fragment already
        // placed there is kept.
        if (position < pages.size() && pages.get(position) == object) pages.set(position, null);
        super.destroyItem(container, position, object);
    }

    /** The page shown at this position, or null while it is not built. */
    public Fragment getFragment(int position) {
        return position < pages.size() ? pages.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        int at = pages.indexOf(object);
        // After removeItem(1) the count is 1 while the old page still sits at index 1, so that
        // page gets POSITION_NONE and the pager drops it. A fragment that is not in pages also
        // gets POSITION_NONE.
        return at >= 0 && at < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void setTabNames(String firstTab, String secondTab) {
        titles.set(0, firstTab);
        if (titles.size() > 1) titles.set(1, secondTab);
    }

    /** Adds the submitted-forms page unless it is there. */
    public void addPage(String title) {
        // Titles never exceed two, so a repeated call adds nothing.
        if (titles.size() < 2) titles.add(title);
    }

    public void removeItem(int position) {
        // An out-of-range position removes nothing, but the pager is still told to refresh.
        if (position < titles.size()) titles.remove(position);
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
