/*
 * Binds a second-level tree row to an ExerciseTreeListResponse. It shows the title and a
 * done/total counter whose done part is green. It also shows an icon matching the node's expand
 * state and a bottom connector line. bindView fills the whole row, and onNodeToggled later
 * repaints only the icon and the line by the same rules, so the two must be kept in step.
 */
package com.jallevo.app.qqk.question.widget

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.qqk.chdoctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

open class TreeLevel2NodeViewBinder :BaseNodeViewBinder{

    /**
     * Set only by the two-argument constructor and stays empty otherwise; it decides which total
     * bindView shows.
     */
    private var type = ""

    constructor(itemView: View?) : super(itemView)
    constructor(itemView: View?, type: String) : super(itemView){
        this.type = type
    }

    override fun getLayoutId(): Int {
        return R.layout.item_tree_exercise_level_2
    }
    override fun bindView(treeNode: TreeNode?) {
        if(treeNode?.content is ExerciseTreeListResponse){
            val node = treeNode.content as ExerciseTreeListResponse
            (itemView.findViewById(R.id.item_title) as TextView).text = node.getTitle()
            // Types "5" and "6" use typedTotalCount, while every other value, including the empty
            // default, falls to totalCount.
            val totalCount = when(type){
                "5", "6" -> node.typedTotalCount
                else -> node.totalCount
            }
            val count = node.doneCount+"/"+totalCount
            val stringBuilder = SpannableStringBuilder(count)
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
            // Only the done part is coloured: doneCount "3" with a total of 10 gives "3/10", and
            // the span covers index 0 to 1. INCLUSIVE_EXCLUSIVE lets text inserted at the start
            // also take the colour.
            stringBuilder.setSpan(foregroundColorSpan, 0, node.doneCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            (itemView.findViewById(R.id.item_count) as TextView).text = stringBuilder
            val imageView = itemView.findViewById(R.id.item_image) as ImageView
            imageView.setImageResource(if(treeNode.isExpanded) R.mipmap.treeview_two_node_unexpand else R.mipmap.treeview_two_node_expand)
            val bottomLine = itemView.findViewById(R.id.item_line_bottom) as View
            // Hidden only for a collapsed last child; any expanded node, last or not, keeps the
            // line visible.
            bottomLine.visibility = if(!treeNode.isExpanded && treeNode.isLastChild) View.GONE else View.VISIBLE
        }
    }

    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean) {

        // The icon uses the expand argument rather than treeNode.isExpanded, so it follows the new
        // state even when treeNode is null. The bottom line is only updated when a node is given,
        // using the same rule as bindView.
        val imageView = itemView.findViewById(R.id.item_image) as ImageView
        imageView.setImageResource(if(expand) R.mipmap.treeview_two_node_unexpand else R.mipmap.treeview_two_node_expand)
        treeNode?.let {node ->
            val bottomLine = itemView.findViewById(R.id.item_line_bottom) as View
            bottomLine.visibility = if(!expand && node.isLastChild) View.GONE else View.VISIBLE
        }

    }

}
