// Stands in for BRVAH's BaseQuickAdapter (BaseRecyclerViewAdapterHelper, not on Maven Central).
package com.chad.library.adapter.base

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A RecyclerView adapter over a list of items, one layout per row, bound by convert. It shows an
 * empty view while the list is empty, reports row and child clicks, and asks for the next page
 * when the last row is bound.
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(@LayoutRes private val layoutResId: Int) :
        RecyclerView.Adapter<K>(), ItemConverter<K, T> {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface RequestLoadMoreListener {
        fun onLoadMoreRequested()
    }

    protected lateinit var mContext: Context

    var data: MutableList<T> = ArrayList()
        private set

    private var emptyView: View? = null
    private var onItemClickListener: OnItemClickListener? = null
    internal var onItemChildClickListener: OnItemChildClickListener? = null

    private var loadMoreListener: RequestLoadMoreListener? = null
    private var recyclerView: RecyclerView? = null
    private var loadMoreEnabled = true
    private var loading = false
    private var checkFullPage = false

    fun getItem(position: Int): T? = data.getOrNull(position)

    /**
     * Replaces the list and starts paging again.
     */
    fun setNewData(newData: List<T>?) {
        data = newData?.toMutableList() ?: ArrayList()
        loadMoreEnabled = true
        loading = false
        checkFullPage = false
        notifyDataSetChanged()
    }

    fun addData(newData: Collection<T>) {
        val start = data.size
        data.addAll(newData)
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, newData.size)
    }

    fun setEmptyView(view: View) {
        emptyView = view
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        onItemChildClickListener = listener
    }

    fun setOnLoadMoreListener(listener: RequestLoadMoreListener, recyclerView: RecyclerView) {
        loadMoreListener = listener
        this.recyclerView = recyclerView
    }

    /** The page asked for has come: the next last row may ask again. */
    fun loadMoreComplete() {
        loading = false
    }

    /** The page asked for has failed: the next last row bound asks for it again. */
    fun loadMoreFail() {
        // This does the same as loadMoreComplete here; BRVAH instead shows a failure footer and
        // asks again when it is tapped.
        loading = false
    }

    /** There are no more pages. */
    fun loadMoreEnd() {
        loading = false
        loadMoreEnabled = false
    }

    /**
     * Stops paging when the rows shown do not fill the list, checked once the rows are laid out.
     */
    fun disableLoadMoreIfNotFullPage(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        checkFullPage = true
    }

    /**
     * Unlike BRVAH, no header, footer or load-more row is counted; the only extra row is the empty
     * view.
     */
    override fun getItemCount(): Int = if (data.isEmpty() && emptyView != null) 1 else data.size

    override fun getItemViewType(position: Int): Int = if (data.isEmpty()) EMPTY_VIEW else 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mContext = recyclerView.context
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        if (viewType == EMPTY_VIEW) {
            val frame = FrameLayout(parent.context)
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return BaseViewHolder(frame) as K
        }
        val holder = BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as K
        holder.adapter = this
        holder.itemView.setOnClickListener { view ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, view, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType == EMPTY_VIEW) {
            val view = emptyView ?: return
            (view.parent as? ViewGroup)?.removeView(view)
            (holder.itemView as FrameLayout).addView(view)
            return
        }
        convert(holder, data[position])
        if (position == data.size - 1) requestLoadMore()
    }

    private fun requestLoadMore() {
        val listener = loadMoreListener ?: return
        val list = recyclerView ?: return
        if (!loadMoreEnabled || loading) return
        loading = true
        list.post {
            if (checkFullPage) {
                checkFullPage = false
                if (!list.canScrollVertically(1) && !list.canScrollVertically(-1)) loadMoreEnabled = false
            }
            if (loadMoreEnabled) listener.onLoadMoreRequested() else loading = false
        }
    }

    companion object {
        private const val EMPTY_VIEW = 0x555
    }
}
