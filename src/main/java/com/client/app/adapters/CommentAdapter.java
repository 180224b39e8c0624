/*
 * Keeps comments in one list shown from top to bottom. update reverses each incoming page into
 * oldest-first order, then either appends it or inserts it at the head, and refreshes the rows.
 * Row ids are positions, so they shift whenever a page is inserted at the head.
 */
package com.client.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.app.models.KastComment;
import com.telbeto.edusports.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A kast's comments, oldest at the top. The server sends each page newest first: a page of older
 * comments goes above the rows shown, the newest comment below them.
 */
public class CommentAdapter extends BaseAdapter {
    final ArrayList<KastComment> items = new ArrayList<KastComment>();
    final Context context;

    public CommentAdapter(ArrayList<KastComment> items, Context context) {
        this.context = context;
        // The initial list is taken in its given order, without the reversal that update applies.
        if (items != null) this.items.addAll(items);
    }

    public void update(ArrayList<KastComment> page, boolean appendLatest, boolean prependOlder) {
        ArrayList<KastComment> oldestFirst = new ArrayList<KastComment>(page);
        // A page [c3, c2, c1] becomes [c1, c2, c3]; with appendLatest false it lands before the
        // current rows, otherwise after them.
        Collections.reverse(oldestFirst);
        if (appendLatest) items.addAll(oldestFirst);
        else items.addAll(0, oldestFirst);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KastComment getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView when given; the author line shows the commentedby value as parsed.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        KastComment comment = items.get(position);
        ((TextView) row.findViewById(R.id.comment_item_author)).setText(comment.authorId);
        ((TextView) row.findViewById(R.id.comment_item_text)).setText(comment.content);
        return row;
    }
}
