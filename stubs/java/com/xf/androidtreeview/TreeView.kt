// Stands in for the tree view of the tree view library com.xf.androidtreeview (not on Maven Central).
package com.xf.androidtreeview

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.BaseNodeViewFactory

/**
 * The tree under root as a list: a row for each child of root and for each child of an expanded
 * node. A tap on a row with children expands or collapses it; a tap on a leaf is left to the
 * binder's own click listener.
 */
class TreeView(private val root: TreeNode, context: Context, private val factory: BaseNodeViewFactory) {

    private val recyclerView = RecyclerView(context)

    init {
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = TreeAdapter()
    }

    /** The view to add to a layout. */
    val view: View get() = recyclerView

    private class NodeHolder(itemView: View, val binder: BaseNodeViewBinder) : RecyclerView.ViewHolder(itemView)

    private inner class TreeAdapter : RecyclerView.Adapter<NodeHolder>() {

        private val rows = visibleChildren(root)

        private fun visibleChildren(node: TreeNode): MutableList<TreeNode> {
            val list = ArrayList<TreeNode>()
            for (child in node.children) {
                list.add(child)
                if (child.isExpanded) list.addAll(visibleChildren(child))
            }
            return list
        }

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = rows[position].level

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeHolder {
            val row = FrameLayout(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val binder = factory.getNodeViewBinder(row, viewType)
            LayoutInflater.from(parent.context).inflate(binder.layoutId, row, true)
            return NodeHolder(row, binder)
        }

        override fun onBindViewHolder(holder: NodeHolder, position: Int) {
            val node = rows[position]
            if (node.children.isEmpty()) holder.itemView.setOnClickListener(null)
            else holder.itemView.setOnClickListener { toggle(holder) }
            holder.binder.bindView(node)
        }

        private fun toggle(holder: NodeHolder) {
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val node = rows[position]
            val below = visibleChildren(node)
            if (node.isExpanded) {
                node.isExpanded = false
                rows.subList(position + 1, position + 1 + below.size).clear()
                notifyItemRangeRemoved(position + 1, below.size)
            } else {
                node.isExpanded = true
                rows.addAll(position + 1, below)
                notifyItemRangeInserted(position + 1, below.size)
            }
            holder.binder.onNodeToggled(node, node.isExpanded)
        }
    }
}
