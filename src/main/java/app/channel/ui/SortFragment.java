/*
 * Shows a channel's sort fields as a list and reports the tapped field to the host activity.
 * loadSortItems reads the fields from the channel database and is run in onCreate before the view
 * is built. It can also be run again later to rebuild the list. Clicks go through
 * SortItemClickListener, which marks the row in the adapter and then calls the host's
 * OnSortSelectedListener.
 */
package app.channel.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import adapter.SortAdapter;
import app.channel.model.SortItem;
import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;

import java.util.ArrayList;

public class SortFragment extends androidx.fragment.app.Fragment {

    /**
     * Comes from the "channelid" argument, and is 0 when that argument is absent.
     */
    long channelId;
    /**
     * Field names in cursor order. This can differ from the order of sortItems, because the
     * default item is moved to the front there.
     */
    String[] sortNames = null;
    ArrayList<SortItem> sortItems = null;

    /**
     * Rebuilds sortItems on each call. An empty cursor gives an empty list and leaves sortNames as
     * it was, which is null on the first load.
     */
    void loadSortItems(){

        sortItems = new ArrayList<>();
        ChannelDatabase chdb = new ChannelDatabase(getContext());
        Cursor c = chdb.getSortFields(channelId);

        int pos = 0;

        if(c.moveToFirst()) {

            sortNames = new String[c.getCount()];

            while(true){

                // A row with isDefault 1 is inserted at index 0. For example, rows A, B (default),
                // C give items B, A, C while sortNames stays A, B, C. If several rows are
                // defaults, the last one read ends up first.
                if(c.getInt(c.getColumnIndex("isDefault")) == 1){

                    sortItems.add(0, new SortItem(c.getLong(c.getColumnIndex("_id")), c.getString(c
                            .getColumnIndex("SortFieldName")), c.getString(c
                            .getColumnIndex("SortFieldDisplayText")), true));
                }else{

                    sortItems.add(new SortItem(c.getLong(c.getColumnIndex("_id")), c.getString(c
                            .getColumnIndex("SortFieldName")), c.getString(c
                            .getColumnIndex("SortFieldDisplayText")), false));
                }

                sortNames[pos] = c.getString(c.getColumnIndex("SortFieldName"));
                pos++;

                if(!c.moveToNext()){

                    break;
                }
            }
        }

        c.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        channelId = getArguments().getLong("channelid", 0);
        loadSortItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sort, container, false);
        ListView lv = view.findViewById(R.id.asc_drawerlist);
        // The adapter is given the list built in onCreate.
        SortAdapter adapter = new SortAdapter(getContext(), sortItems);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new SortItemClickListener(this, adapter));
        // The empty view is shown when the channel has no sort fields.
        lv.setEmptyView(view.findViewById(R.id.empty));

        return view;
    }

    /**
     * The host activity must implement this interface, because the item click listener casts the
     * activity to it without a check.
     */
    public interface OnSortSelectedListener{

        void onSortSelected(SortItem selectedItem, int selectedPosition, long id);
    }
}
