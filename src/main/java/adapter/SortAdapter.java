package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.channel.model.SortItem;

import java.util.ArrayList;

/** The sort fields of a channel; the chosen one is highlighted (the first, a default, until one is tapped). */
public class SortAdapter extends BaseAdapter {
    final Context context;
    final ArrayList<SortItem> items;
    int selected;

    public SortAdapter(Context context, ArrayList<SortItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Highlights the row at position (view is that row). */
    public void setSelected(int position, View view) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view).setText(items.get(position).displayText);
        view.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
