package app.common.lib.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the cabinet tree shown by views.TreeListView: a value, the holder that draws its row,
 * its child nodes, and whether it is open.
 */
public class TreeNode {

    /**
     * Draws the row of one node. The tree view asks for the row once, then calls toggle each time
     * the node opens or shuts.
     */
    public abstract static class BaseNodeViewHolder {
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, Object value);

        public void toggle(boolean expanded) {
        }
    }

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private BaseNodeViewHolder viewHolder;
    private boolean expanded;

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top of a tree. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public Object getValue() {
        return value;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder holder) {
        viewHolder = holder;
        return this;
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode n : nodes) addChild(n);
        return this;
    }

    public void clearChildren() {
        for (TreeNode n : children) n.parent = null;
        children.clear();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
