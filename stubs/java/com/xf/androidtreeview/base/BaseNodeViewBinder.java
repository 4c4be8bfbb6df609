// Stands in for the row binder base of the tree view library com.xf.androidtreeview (not on Maven Central).
package com.xf.androidtreeview.base;

import android.view.View;

import com.xf.androidtreeview.TreeNode;

/**
 * Binds a tree node to one row. The tree view inflates getLayoutId() into itemView.
 */
public abstract class BaseNodeViewBinder {

    public final View itemView;

    public BaseNodeViewBinder(View itemView) {
        this.itemView = itemView;
    }

    public abstract int getLayoutId();

    public abstract void bindView(TreeNode treeNode);

    /** Called on the row after a tap expanded or collapsed its node. */
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
    }
}
