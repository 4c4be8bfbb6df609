package com.jallevo.app.qqk.listener

/**
 * Callback for a tapped list item, identified only by its position.
 */
interface OnRecyclerViewItemClickListener {
    /**
     * 条目被点击
     * @param position  点击的位置
     */
    fun onItemClick(position: Int)
}
