/*
 * Backs a list view with an ArrayList of MessageInfo, giving one row per element. getView reuses
 * convertView when one is given, inflates kast_info_item otherwise, and fills two text views from
 * each element's name and status.
 */
package app.common.core.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.core.model.MessageInfo;

import com.telbeto.edusports.R;

import java.util.ArrayList;

/** One row per delivery count of a kast: what (sent, delivered, read...) and how many. */
public class KastInfoAdapter extends BaseAdapter {
    final Activity activity;
    /**
     * The list is the caller's own object, not a copy; count and rows are read from it on every
     * call.
     */
    final ArrayList<MessageInfo> items;

    public KastInfoAdapter(Activity activity, ArrayList<MessageInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place rather than the
        // element.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.kast_info_item, parent, false);
        // The time field of MessageInfo is not shown in the row.
        MessageInfo info = items.get(position);
        ((TextView) row.findViewById(R.id.kinfo_item_name)).setText(info.name);
        ((TextView) row.findViewById(R.id.kinfo_item_status)).setText(info.status);
        return row;
    }
}
