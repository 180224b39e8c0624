package com.telbeto.edusports.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.common.lib.model.TreeNode;

/**
 * Shows the children of a root TreeNode as rows, one under another, each followed by its own
 * children while it is open. A tap on a row with children opens or shuts it; a leaf's row handles
 * its own taps.
 */
public class TreeListView {
    private final Context context;
    private TreeNode root;

    public TreeListView(Context context) {
        this(context, null);
    }

    public TreeListView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public View getView() {
        LinearLayout list = newColumn();
        if (root != null) {
            for (TreeNode child : root.getChildren()) addNode(list, child);
        }
        return list;
    }

    private LinearLayout newColumn() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    private void addNode(ViewGroup parent, final TreeNode node) {
        View row = node.getViewHolder().createNodeView(node, node.getValue());
        parent.addView(row);
        if (node.isLeaf()) return;
        final LinearLayout children = newColumn();
        parent.addView(children);
        if (node.isExpanded()) fill(children, node);
        else children.setVisibility(View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                node.setExpanded(!node.isExpanded());
                // Children rows are built on first opening only.
                if (node.isExpanded() && children.getChildCount() == 0) fill(children, node);
                children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
                node.getViewHolder().toggle(node.isExpanded());
            }
        });
    }

    private void fill(ViewGroup column, TreeNode node) {
        for (TreeNode child : node.getChildren()) addNode(column, child);
    }
}
