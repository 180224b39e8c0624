package com.app.shared.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.channel.model.DirectoryEntry;

import com.telbeto.edusports.core.ChannelDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of a directory (contact) channel: the entry's title and, below it, its sort value (with the
 * sort's name) or its description. contactMode lists the contacts of every directory channel;
 * otherwise loadEntries reads the entries of channelId. filter narrows the rows to a text.
 */
public class ContactAdapter extends BaseAdapter {
    public final Context context;
    public final int mode;
    public boolean contactMode;
    /** Local id of the directory channel whose entries loadEntries reads. */
    public long channelId;
    public ArrayList<DirectoryEntry> entries = new ArrayList<>();
    final ArrayList<DirectoryEntry> shown = new ArrayList<>();
    String[] summaryFields;
    String filterText = "", sortName = "";
    /** Summary field the entries are sorted by (empty: title), and its order (1 descending). */
    public String sortKey = "";
    public int sortOrder;
    /** Told when an entry's details were read: the rows are drawn again. */
    public final Handler callback = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    public ContactAdapter(Context context, ArrayList<DirectoryEntry> entries, int mode) {
        this.context = context;
        this.mode = mode;
        if (entries != null) this.entries = entries;
        applyFilter();
    }

    /** An entry of the directory from a kast row (ChannelDatabase.getKasts); values are read later (loadDetails). */
    public static DirectoryEntry read(Cursor c, String[] fields) {
        return new DirectoryEntry(stringColumn(c, "Title"), longColumn(c, "KastServerID"), longColumn(c, "_id"), intColumn(c, "URLPath"), intColumn(c, "URLType"), stringColumn(c, "URL"),
                stringColumn(c, "MediaPath"), intColumn(c, "IsMediaDownloading"), stringColumn(c, "Description"), fields, null, null, intColumn(c, "IsRead"), intColumn(c, "IsMarkedRead"),
                intColumn(c, "IsBookMarked"), intColumn(c, "HasNewUpdate"), longColumn(c, "ChannelID"), stringColumn(c, "ChannelName"), intColumn(c, "KastCategeory"), intColumn(c, "IsDeleted"),
                stringColumn(c, "ChannelHandle"), intColumn(c, "IsKastShareable"), longColumn(c, "KastsChannelServerID"), intColumn(c, "KastChatType"), intColumn(c, "KastChatStatus"),
                intColumn(c, "KastChatUserStatus"), intColumn(c, "ChatUnreadCount"), longColumn(c, "LastChatThreadID"), stringColumn(c, "chatmobilenumber"), intColumn(c, "ChannelType"),
                stringColumn(c, "ReceivedOn"), intColumn(c, "ChannelDirectoryType"), intColumn(c, "AuthorType"), stringColumn(c, "KastUpdatedOn"), stringColumn(c, "LocationLat"),
                stringColumn(c, "LocationLong"), intColumn(c, "KastContentType"));
    }

    static String stringColumn(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    static long longColumn(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getLong(i);
    }

    static int intColumn(Cursor c, String column) {
        return (int) longColumn(c, column);
    }

    /** Reads the entries of channelId (every directory channel in contactMode); useCache keeps those already read. */
    public void loadEntries(boolean useCache, String query, boolean append) {
        if (useCache && !entries.isEmpty()) return;
        ChannelDatabase db = new ChannelDatabase(context);
        Cursor names = db.getSummaryFields();
        String[] fields = null;
        if (names.moveToFirst()) {
            fields = new String[names.getCount()];
            int n = 0;
            do {
                fields[n++] = names.getString(names.getColumnIndex("SummaryFieldName"));
            } while (names.moveToNext());
        }
        names.close();
        ArrayList<DirectoryEntry> read = new ArrayList<>();
        Cursor kasts = db.getKasts(0);
        while (kasts.moveToNext()) {
            DirectoryEntry e = read(kasts, fields);
            if (contactMode || e.channelId == channelId) read.add(e);
        }
        kasts.close();
        if (!append) entries = new ArrayList<>();
        entries.addAll(read);
        setSummaryFields(fields);
        filterText = query == null ? "" : query;
    }

    /** Shows the given entries (null: none) narrowed to filterText (null: all). */
    public void setData(String filterText, List<DirectoryEntry> data, boolean append) {
        if (!append) entries = new ArrayList<>();
        if (data != null && data != entries) entries.addAll(data);
        this.filterText = filterText == null ? "" : filterText;
        notifyDataSetChanged();
    }

    public void loadData(String filterText, List<DirectoryEntry> data, boolean append) {
        setData(filterText, data, append);
    }

    public void setSummaryFields(String[] fields) {
        summaryFields = fields;
    }

    /** Rows whose title, description or summary value holds the text (case-insensitive). */
    public void filter(String text) {
        filterText = text == null ? "" : text;
        notifyDataSetChanged();
    }

    /** The name of the sort shown beside each row's sort value; the rows are ordered by it. */
    public void setSortName(String name) {
        sortName = name == null ? "" : name;
    }

    @Override
    public void notifyDataSetChanged() {
        applyFilter();
        super.notifyDataSetChanged();
    }

    void applyFilter() {
        shown.clear();
        String text = filterText.toLowerCase();
        for (DirectoryEntry e : entries) {
            boolean match = text.isEmpty() || String.valueOf(e.title).toLowerCase().contains(text)
                    || String.valueOf(e.description).toLowerCase().contains(text);
            for (int n = 0; !match && e.summaryValues != null && n < e.summaryValues.length; n++) {
                match = e.summaryValues[n] != null && e.summaryValues[n].toLowerCase().contains(text);
            }
            if (match) shown.add(e);
        }
        Collections.sort(shown, new Comparator<DirectoryEntry>() {
            @Override
            public int compare(DirectoryEntry a, DirectoryEntry b) {
                String x = a.sortValue != null ? a.sortValue : String.valueOf(a.title);
                String y = b.sortValue != null ? b.sortValue : String.valueOf(b.title);
                int order = x.compareToIgnoreCase(y);
                return a.descending ? -order : order;
            }
        });
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        DirectoryEntry e = shown.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(e.title);
        String line = e.sortValue != null && !e.sortValue.equals(e.title) ? (sortName.isEmpty() ? "" : sortName + ": ") + e.sortValue : e.description;
        ((TextView) view.findViewById(android.R.id.text2)).setText(line);
        return view;
    }
}
