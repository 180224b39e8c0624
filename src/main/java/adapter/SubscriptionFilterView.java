/*
 * Shows a channel's LK_Filter rows as check boxes in the given container and writes each tick back
 * to that row's SelectionStatus. load queries the rows for serverChannelId, sorted by FilterName,
 * and adds one box per row. Each box's listener updates the same row through the ChannelDatabase
 * that this load opened.
 */
package adapter;

import android.app.Activity;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.telbeto.edusports.core.ChannelDatabase;

/** The subscription filters (groups) of a channel as check boxes; a tick stores the filter's selection. */
public class SubscriptionFilterView {
    final Activity activity;
    final long serverChannelId;
    final LinearLayout container;

    public SubscriptionFilterView(Activity activity, long serverChannelId, LinearLayout container) {
        this.activity = activity;
        this.serverChannelId = serverChannelId;
        this.container = container;
    }

    public void load() {
        // Clearing first keeps a repeated load from adding a second set of boxes.
        container.removeAllViews();
        final ChannelDatabase db = new ChannelDatabase(activity);
        Cursor c = db.getDatabase().rawQuery("SELECT FilterID, FilterName, SelectionStatus FROM LK_Filter WHERE ChannelServerID=? ORDER BY FilterName",
                new String[]{String.valueOf(serverChannelId)});
        while (c.moveToNext()) {
            final long filterId = c.getLong(0);
            CheckBox box = new CheckBox(activity);
            box.setText(c.getString(1));
            // Only a stored 1 starts ticked; any other value starts unticked.
            box.setChecked(c.getInt(2) == 1);
            // The listener is attached after setChecked, so setting the stored state writes
            // nothing back to the database.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    db.getDatabase().execSQL("UPDATE LK_Filter SET SelectionStatus=? WHERE ChannelServerID=? AND FilterID=?",
                            new Object[]{checked ? 1 : 0, serverChannelId, filterId});
                }
            });
            container.addView(box);
        }
        c.close();
    }
}
