/*
 * Forwards a click anywhere on the item view to the supplied listener with the holder's current
 * layout position, so the listener can tell which row was tapped.
 */
package com.jallevo.app.qqk.user

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener

class GoalViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener.onItemClick(layoutPosition)
                    }
                })
    }
}
