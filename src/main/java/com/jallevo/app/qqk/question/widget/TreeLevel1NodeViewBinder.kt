/*
 * Renders a level-1 exercise tree row. bindView fills in the title, a highlighted done/total
 * count, the expand icon and the bottom divider from the node's ExerciseTreeListResponse.
 * onNodeToggled later switches only the icon and divider, using the expand flag it is given. The
 * type string picks which field becomes the count's denominator. Subclasses reuse the layout and
 * toggle handling and supply their own bindView.
 */
package com.jallevo.app.qqk.question.widget

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id.item_count
import com.jallevo.app.qqk.R.id.item_image
import com.jallevo.app.qqk.R.id.item_line_bottom
import com.jallevo.app.qqk.R.id.item_title
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.qqk.chdoctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

open class TreeLevel1NodeViewBinder : BaseNodeViewBinder
{
    // This stays empty unless the two-argument constructor sets it, and while empty the
    // denominator is hskNum.
    private var type = ""

    constructor(view: View?) : super(view)

    constructor(view: View?, type: String) : super(view)
    {
        this.type = type
    }

    override fun bindView(treeNode: TreeNode?)
    {
        val response = treeNode?.content ?: return

        if (response is ExerciseTreeListResponse)
        {
            val titleTv = itemView.findViewById<TextView>(item_title)
            titleTv.text = response.getTitle()
            // Types "5" and "6" divide by isFirstNum; any other value, including the empty
            // default, divides by hskNum.
            val total = when (type)
            {
                "5", "6" -> response.isFirstNum
                else -> response.hskNum
            }
            // For isNum "3" and total "20" this yields "3/20".
            val s = response.isNum + "/" + total
            val sp = SpannableStringBuilder(s)
            val span = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
            // The green span covers exactly the isNum characters, so it ends just before the
            // slash.
            sp.setSpan(span, 0, response.isNum.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(item_count).text = sp

            val imageIv = itemView.findViewById<ImageView>(item_image)
            imageIv.setImageResource(if (treeNode.isExpanded) R.mipmap.treeview_one_node_unexpand else R.mipmap.treeview_one_node_expand)
            val bottomView = itemView.findViewById<View>(item_line_bottom)
            bottomView.visibility = if (treeNode.isExpanded) View.VISIBLE else View.GONE
        }
    }

    // Uses the same icon and divider mapping as bindView, so a row toggled in place looks the same
    // as one rebound in the new state. It never reads the node's content.
    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean)
    {
        val imageIv = itemView.findViewById<ImageView>(item_image)
        imageIv.setImageResource(if (expand) R.mipmap.treeview_one_node_unexpand else R.mipmap.treeview_one_node_expand)
        val bottomView = itemView.findViewById<View>(item_line_bottom)
        bottomView.visibility = if (expand) View.VISIBLE else View.GONE
    }

    // Subclasses inherit this layout, so their bindView lookups of item_title, item_count,
    // item_image and item_line_bottom rely on it.
    override fun getLayoutId(): Int
    {
        return R.layout.item_tree_exercise_level_1
    }

}
