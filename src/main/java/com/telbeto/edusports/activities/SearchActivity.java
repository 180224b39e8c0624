package com.telbeto.edusports.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapter.AllChannels;
import adapter.CategorySpinnerAdapter;
import adapter.ChannelSections;
import adapter.SearchResultAdapter;
import app.channel.listener.ResultsSink;
import app.channel.model.ChannelInfo2;
import app.channel.ui.SpecialChannelFragment;
import app.listener.ItemListener;
import app.listener.ProgressCallback;
import app.model.Category;
import app.model.SearchResult;

import com.google.android.material.tabs.TabLayout;
import com.joanzapata.iconify.widget.IconTextView;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.utils.ChannelProgressHelper;
import com.telbeto.edusports.utils.PageLoader;
import com.telbeto.edusports.utils.SearchLoader;
import com.telbeto.edusports.utils.ProgressHelper;

import java.util.ArrayList;

/**
 * Channel discovery. Tabs show the server's directory sections (SpecialChannelFragment positions
 * 0-5: invited, featured, recent, popular, nearby, all), 15 channels a page; a search by text (or
 * the channels of a category, searchType 2) lists its results 50 a page. The drawer chooses the
 * category the sections and searches are limited to. A channel tapped opens SubscribeActivity.
 * Extra "query": that text is searched instead.
 */
public class SearchActivity extends BaseActivity implements ProgressCallback, ResultsSink, ItemListener {
    /** The category chosen in the drawer (0 = all). */
    public long categoryId;
    public ProgressHelper categoryLoader;
    /** This screen, as the context and result receiver of the loaders. */
    public SearchActivity context;
    public NetworkChecker settings;
    SearchResultAdapter results;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        settings = AppCore.AppState.settings;
        EditText searchText = findViewById(R.id.asc_searchText);
        searchText.setOnEditorActionListener(new SearchEditorActionListener2(this));
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        findViewById(R.id.asc_clear).setOnClickListener(new SearchClearClickListener(this));
        ListView drawer = findViewById(R.id.asc_drawerlist);
        drawer.setAdapter(new CategorySpinnerAdapter(this, loadCategories()));
        drawer.setOnItemClickListener(new SearchResultClickListener(this, (IconTextView) findViewById(R.id.asc_caticon),
                (ImageView) findViewById(R.id.asc_catimage)));
        findViewById(R.id.asc_category).setOnClickListener(new SearchDrawerToggleListener(this, drawer));
        ((ListView) findViewById(R.id.asc_results)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(position);
            }
        });
        pager = findViewById(R.id.asc_pager);
        final String[] titles = getResources().getStringArray(R.array.home_sections);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                SpecialChannelFragment section = new SpecialChannelFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                section.setArguments(args);
                return section;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            // POSITION_NONE: the sections are drawn again when new results arrive
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        ((TabLayout) findViewById(R.id.asc_tabs)).setupWithViewPager(pager);
        // "query" (a deep link's channel handle) is searched at once, else the sections load.
        String query = getIntent().getStringExtra("query");
        if (query == null) new SearchLoader().load(0, findViewById(R.id.asc_progressspecial), this, this, 0);
        else {
            searchText.setText(query);
            search(query);
        }
    }

    /** The categories of the stored channels, after "all categories" (id 0). */
    Category[] loadCategories() {
        ArrayList<Category> list = new ArrayList<>();
        Category all = new Category();
        all.name = getString(R.string.home_all_categories);
        all.icon = "";
        list.add(all);
        Cursor c = new ChannelDatabase(this).getDatabase().rawQuery("SELECT DISTINCT ChannelCategoryServerID, ChannelCategory"
                + " FROM LK_Channel WHERE ChannelCategoryServerID<>0 ORDER BY ChannelCategory", null);
        while (c.moveToNext()) {
            Category category = new Category();
            category.id = c.getLong(0);
            category.name = c.getString(1);
            category.icon = "";
            list.add(category);
        }
        c.close();
        return list.toArray(new Category[0]);
    }

    /** Keeps the first page of each directory section, marking a short page as the last. */
    static void keepSections(ArrayList<SearchResult> popular, ArrayList<SearchResult> nearby, ArrayList<SearchResult> invited,
                             ArrayList<SearchResult> recent, ArrayList<SearchResult> featured, long category) {
        ChannelSections.category = (int) category;
        keep(ChannelSections.popular, popular);
        keep(ChannelSections.nearby, nearby);
        keep(ChannelSections.invited, invited);
        keep(ChannelSections.recent, recent);
        keep(ChannelSections.featured, featured);
    }

    static void keep(ArrayList<SearchResult> section, ArrayList<SearchResult> rows) {
        section.clear();
        if (rows == null || rows.isEmpty()) return;
        SearchResult last = rows.get(rows.size() - 1);
        if (rows.size() < 5 || last.third == null) last.isLast = true;
        section.addAll(rows);
    }

    /** The directory sections (of categoryId) arrived; the all-channels list starts over from its first page. */
    @Override
    public void setResults(ArrayList<SearchResult> popular, ArrayList<SearchResult> nearby, ArrayList<SearchResult> invited,
                           ArrayList<SearchResult> recent, ArrayList<SearchResult> featured) {
        if (isDestroyed()) return;
        keepSections(popular, nearby, invited, recent, featured, categoryId);
        AllChannels.channels.clear();
        new ChannelProgressHelper().load(0, null, this, this, categoryId);
        showSections(true);
        pager.getAdapter().notifyDataSetChanged();
    }

    /** The first page of all channels. */
    @Override
    public void appendItems(ArrayList<SearchResult> rows) {
        if (isDestroyed()) return;
        keep(AllChannels.channels, rows);
        pager.getAdapter().notifyDataSetChanged();
    }

    /** The directory sections, or else the search results. */
    void showSections(boolean sections) {
        findViewById(R.id.asc_tabs).setVisibility(sections ? View.VISIBLE : View.GONE);
        pager.setVisibility(sections ? View.VISIBLE : View.GONE);
        findViewById(R.id.asc_results).setVisibility(sections ? View.GONE : View.VISIBLE);
    }

    /** Searches channels by text within the chosen category; the results replace the sections. */
    public void search(String text) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pager.getWindowToken(), 0);
        newResults(text);
        new PageLoader().load(0, findViewById(R.id.asc_progressspecial), text, settings.searchType, this, categoryId != 0 ? categoryId : null);
    }

    SearchResultAdapter newResults(String query) {
        results = new SearchResultAdapter(this, new ArrayList<ChannelInfo2>(), !query.isEmpty());
        results.query = query;
        results.queryType = settings.searchType;
        ((ListView) findViewById(R.id.asc_results)).setAdapter(results);
        showSections(false);
        return results;
    }

    /** A page of search results (or of a category's channels). */
    @Override
    public void addResults(ArrayList<ChannelInfo2> found) {
        if (results == null || findViewById(R.id.asc_results).getVisibility() != View.VISIBLE) newResults("");
        results.addResults(found);
    }

    void openResult(int position) {
        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("serverChannelID", results.items.get(position).id);
        intent.putExtra("position", position);
        intent.putExtra("requestFrom", "Search");
        intent.putExtra("SearchArrayList", results.items);
        startActivityForResult(intent, 1);
    }
}
