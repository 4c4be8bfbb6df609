// Stands in for BRVAH's BaseViewHolder (BaseRecyclerViewAdapterHelper, not on Maven Central).
package com.chad.library.adapter.base

import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

/**
 * A row of a BaseQuickAdapter with small setters for the views in it.
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    internal var adapter: BaseQuickAdapter<*, *>? = null

    /**
     * A missing id throws here, where BRVAH's getView returns null.
     */
    fun <T : View> getView(@IdRes viewId: Int): T = itemView.findViewById<T>(viewId)!!

    fun setText(@IdRes viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun setText(@IdRes viewId: Int, @StringRes strId: Int): BaseViewHolder {
        getView<TextView>(viewId).setText(strId)
        return this
    }

    fun setTextColor(@IdRes viewId: Int, color: Int): BaseViewHolder {
        getView<TextView>(viewId).setTextColor(color)
        return this
    }

    /**
     * true shows the view, false makes it GONE.
     */
    fun setGone(@IdRes viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * A click on this child goes to the adapter's item child click listener.
     */
    fun addOnClickListener(@IdRes viewId: Int): BaseViewHolder {
        getView<View>(viewId).setOnClickListener { view ->
            val owner = adapter ?: return@setOnClickListener
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) owner.onItemChildClickListener?.onItemChildClick(owner, view, position)
        }
        return this
    }
}
