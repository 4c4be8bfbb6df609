// Stands in for the binder factory of the tree view library com.xf.androidtreeview (not on Maven Central).
package com.xf.androidtreeview.base;

import android.view.View;

/**
 * Picks the binder of a row; viewType is the node's level.
 */
public abstract class BaseNodeViewFactory {

    public abstract BaseNodeViewBinder getNodeViewBinder(View view, int viewType);
}
