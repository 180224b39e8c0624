/*
 * Lists either a channel's forms or its submitted forms, chosen once by formMode at construction.
 * Every BaseAdapter method branches on that flag, so the other list is never shown. Null lists
 * become empty ones. Only the submitted list can be replaced, through setItems.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.channel.model.ChannelItem;
import app.channel.model.KastMessage;

import java.util.ArrayList;

/**
 * Rows of a form channel: its forms by name (formMode), or the submitted forms by title. getItem
 * gives the ChannelItem or the KastMessage of the row.
 */
public class FormListAdapter extends BaseAdapter {
    private final Context context;
    private final boolean formMode;
    private final ArrayList<ChannelItem> forms;
    private ArrayList<KastMessage> submitted;

    public FormListAdapter(Context context, boolean formMode, ArrayList<ChannelItem> forms, ArrayList<KastMessage> submitted,
                           long channelServerId) {
        this.context = context;
        this.formMode = formMode;
        // Null lists are replaced by empty ones, so getCount returns 0 instead of throwing.
        this.forms = forms == null ? new ArrayList<ChannelItem>() : forms;
        this.submitted = submitted == null ? new ArrayList<KastMessage>() : submitted;
    }

    /**
     * Only the submitted list changes, so in formMode the shown rows stay the same; a null here is
     * not replaced and makes getCount throw in submitted mode.
     */
    public void setItems(ArrayList<KastMessage> items) {
        submitted = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return formMode ? forms.size() : submitted.size();
    }

    @Override
    public Object getItem(int position) {
        return formMode ? forms.get(position) : submitted.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Form rows use serverFormId as their id, and submitted rows use the kast's kastId.
        return formMode ? forms.get(position).serverFormId : submitted.get(position).kastId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // The platform's one-line layout holds its text in android.R.id.text1; a recycled row only
        // gets new text.
        if (row == null) row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(formMode ? forms.get(position).formName : submitted.get(position).title);
        return row;
    }
}
