/*
 * Handles a tap on a category in the search drawer. It records the category id on the activity and
 * shows its icon as either an image or an icon-font glyph. It then reruns the current text search
 * or loads that category's items, and closes the drawer.
 */
package com.telbeto.edusports.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.image.loader.ImageLoader;
import app.model.Category;

import com.telbeto.edusports.R;
import com.telbeto.edusports.utils.CategoryFetcher;
import com.telbeto.edusports.utils.ProgressHelper;
import com.joanzapata.iconify.widget.IconTextView;

class SearchResultClickListener implements android.widget.AdapterView.OnItemClickListener {
	final IconTextView iconView;
	final ImageView imageView;
	final SearchActivity activity;

	SearchResultClickListener(SearchActivity activity, IconTextView iconView, ImageView imageView) {
		this.activity = activity;
		this.iconView = iconView;
		this.imageView = imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// An id of -1 is ignored entirely, while an id of 0 still records the category but shows
		// no icon.
		if(id == -1L) return;

		// A failure while showing the category icon, such as a bad color string, hides the icon
		// and the handler continues; any other exception skips the rest, including the drawer call.
		try {

			Category category = (Category) adapterView.getAdapter().getItem(position);
			activity.categoryId = category.id;
			try {
				// With iconType 1, category.icon is passed to the image loader; any other type
				// uses it as a glyph name.
				if (category.iconType == 1) {
					iconView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);

					if (id != 0) {
						ImageLoader.with(activity.context).manager().load(category.icon).into(imageView);
						imageView.setVisibility(View.VISIBLE);
					} else {
						imageView.setVisibility(View.GONE);
					}
				} else {
					imageView.setVisibility(View.GONE);
					iconView.setVisibility(View.GONE);

					if (id != 0 && !category.icon.isEmpty()) {
						// Braces form the icon-font markup, so an icon named fa-star becomes
						// {fa-star}.
						iconView.setText("{" + category.icon + "}");
						iconView.setTextColor(Color.parseColor(category.color));
						iconView.setVisibility(View.VISIBLE);
					} else {
						iconView.setVisibility(View.GONE);
					}

				}
			} catch (Exception e) {
				iconView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}

			// Non-blank text takes precedence, and the trimmed query is rerun after categoryId was
			// set above.
			if(!((TextView)activity.findViewById(R.id.asc_searchText)).getText().toString().trim().isEmpty()){
				activity.search(((TextView)activity.findViewById(R.id.asc_searchText)).getText().toString().trim());
			}
			else{
				// searchType 2 uses a one-off CategoryFetcher; other types use a ProgressHelper
				// kept on the activity.
				if(activity.settings.searchType == 2){
					CategoryFetcher op = new CategoryFetcher();
					op.fetch(0,activity.findViewById(R.id.asc_progressspecial),activity.context,activity.context,activity.categoryId);
				}
				else{
					// Any previous loader is cancelled and dropped before a new one is stored.
					if(activity.categoryLoader != null){
						activity.categoryLoader.cancel();
						activity.categoryLoader = null;
					}
					activity.categoryLoader = new ProgressHelper();
					activity.categoryLoader.load(0,0,activity.findViewById(R.id.asc_progressspecial),activity.context,activity.categoryId);
				}
			}

			DrawerLayout dr =  activity.findViewById(R.id.cat_drawer);
			dr.closeDrawers();
		} catch (Exception ignore) {}
	}
}
