/*
 * Shows a fixed list of ChannelItem forms as plain one-line rows in a ListView. The list is held
 * by reference, and no method replaces it.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.channel.model.ChannelItem;

/** The forms of a channel to pick from (FormSelectActivity): one row per form, by name. */
public class FormListAdapter2 extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<ChannelItem> items;

    public FormListAdapter2(Activity activity, ArrayList<ChannelItem> items) {
        this.activity = activity;
        this.items = items;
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
        // The row id is formItemId, while FormListAdapter's form rows use serverFormId.
        return items.get(position).formItemId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused as is and only its text is replaced.
        if (row == null) row = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(items.get(position).formName);
        return row;
    }
}
