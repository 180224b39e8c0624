/*
 * Backs a Spinner with a fixed array of Category objects, showing each category's name in both the
 * closed view and the drop-down, and using each category's id as its item id.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Category;

/**
 * The array is kept by reference and never checked per position, so every index the Spinner asks
 * for must be inside it.
 */
public class CategorySpinnerAdapter extends BaseAdapter {
	private Context context;
	private Category[] categories;

	public CategorySpinnerAdapter(Context context, Category[] cats) {
		this.context = context;
		this.categories = cats;
	}

	@Override
	public int getCount() {
		// A null array has no entry.
		if (categories == null)
			return 0;
		return categories.length;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Only a fresh drop-down row is inflated; a recycled row is reused and just gets its text
		// replaced.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView)convertView).setText(categories[position].name);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return categories[position];
	}

	@Override
	public long getItemId(int position) {
		return categories[position].id;
	}

	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) {
		// Unlike the drop-down, the closed view ignores convertView and inflates a new TextView on
		// every call.
		TextView txt = (TextView) View.inflate(context,
				android.R.layout.simple_spinner_item, null);
		txt.setText(categories[position].name);

		return txt;
	}

}
