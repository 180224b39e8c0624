/*
 * Wraps a ChannelAdapter2 and inserts header rows among its tiles. setSections sorts the headers
 * and works out where each one lands once the headers before it are counted. Each adapter call
 * then maps a combined position either to a header or back to a tile position in the wrapped
 * adapter. Only whole-list changes of the wrapped adapter are forwarded. If the RecyclerView
 * already has a GridLayoutManager at construction, header rows span every column.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Puts section header rows before given positions of the channel tiles. Headers span the whole
 * grid row; changes of the tile adapter are passed on.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from the wrapped adapter's view types; ChannelAdapter2 does not override
     * getItemViewType, so its tiles use 0.
     */
    static final int HEADER = -1;

    /** A header shown before the tile at firstPosition. */
    public static class SectionHeader {
        final int firstPosition;
        final CharSequence title;
        /**
         * Filled in by setSections: firstPosition plus the number of headers sorted before this
         * one.
         */
        int sectionedPosition;

        public SectionHeader(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    final Context context;
    final ChannelAdapter2 base;
    SectionHeader[] sections = new SectionHeader[0];

    public SectionAdapter(Context context, ChannelAdapter2 base, RecyclerView recyclerView) {
        this.context = context;
        this.base = base;
        // Only notifyDataSetChanged of the wrapped adapter is passed on; range notifications reach
        // the observer's default methods, which do nothing.
        base.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // The layout manager is read only here, so one set after construction gets no span lookup
        // and headers take one cell.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setSections(SectionHeader[] headers) {
        // Sorts the caller's array in place, and the adapter keeps that same array.
        Arrays.sort(headers, new Comparator<SectionHeader>() {
            @Override
            public int compare(SectionHeader a, SectionHeader b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        // For example, headers at firstPosition 0 and 3 get sectionedPosition 0 and 4, so tiles 0
        // to 2 sit at 1 to 3 and tile 3 sits at 5.
        for (int i = 0; i < headers.length; i++) headers[i].sectionedPosition = headers[i].firstPosition + i;
        sections = headers;
        notifyDataSetChanged();
    }

    boolean isHeader(int position) {
        for (SectionHeader s : sections) if (s.sectionedPosition == position) return true;
        return false;
    }

    /** The tile position of a row that is no header. */
    int tilePosition(int position) {
        int offset = 0;
        // For example, with headers at 0 and 4, position 5 counts two headers and maps to tile 3,
        // and position 2 counts one and maps to tile 1.
        for (SectionHeader s : sections) if (s.sectionedPosition <= position) offset++;
        return position - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? HEADER : base.getItemViewType(tilePosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != HEADER) return base.onCreateViewHolder(parent, viewType);
        // The header uses the platform one-line layout, whose root is the TextView that
        // onBindViewHolder casts itemView to.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeader(position)) {
            // This cast holds because every view type other than HEADER was created by the wrapped
            // adapter.
            base.onBindViewHolder((ChannelAdapter2.Holder) holder, tilePosition(position));
            return;
        }
        for (SectionHeader s : sections)
            if (s.sectionedPosition == position) ((TextView) holder.itemView).setText(s.title);
    }

    @Override
    public int getItemCount() {
        // The total counts every header, including any whose firstPosition lies past the last
        // tile.
        return base.getItemCount() + sections.length;
    }
}
