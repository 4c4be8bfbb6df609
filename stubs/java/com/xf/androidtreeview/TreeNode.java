// Stands in for the tree node of the tree view library com.xf.androidtreeview (not on Maven Central).
package com.xf.androidtreeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree: its content, level, parent, children and whether it is expanded.
 */
public class TreeNode {

    private final Object content;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private int level;
    private boolean expanded;

    public TreeNode(Object content) {
        this.content = content;
    }

    /** A new root node; its children are the top rows. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    /** Sets the level, which is also the row's view type. */
    public void setLevel(int level) {
        this.level = level;
    }

    /** Adds a child. */
    public void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    /** The content. */
    public Object getContent() {
        return content;
    }

    /** Whether this node is the last child of its parent. */
    public boolean isLastChild() {
        return parent != null && parent.children.get(parent.children.size() - 1) == this;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
