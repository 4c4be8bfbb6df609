/*
 * Binds a level-2 tree row from an ExerciseTreeListResponse and replaces bindView of
 * TreeLevel2NodeViewBinder. It shows the title and a collected/total count whose collected part is
 * green. It also sets the level-2 expand icon and a bottom divider that depends on both the node's
 * expansion and its position among its siblings.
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

class TreeLevel2NodeCollectViewBinder(view: View?) : TreeLevel2NodeViewBinder(view)
{
    override fun bindView(treeNode: TreeNode?)
    {
        // A null node, null content or content of another type leaves the row's views as they
        // were.
        val response = treeNode?.content ?: return

        if (response is ExerciseTreeListResponse)
        {
            val titleTv = itemView.findViewById<TextView>(item_title)
            titleTv.text = response.getTitle()
            val s = response.getCollectNum() + "/" + response.hskNum
            val sp = SpannableStringBuilder(s)
            val span = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
            // For a collect count "12" and a total "40", the span covers "12" in "12/40".
            sp.setSpan(span, 0, response.getCollectNum().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(item_count).text = sp
            val imageIv = itemView.findViewById<ImageView>(item_image)
            imageIv.setImageResource(if (treeNode.isExpanded) R.mipmap.treeview_two_node_unexpand else R.mipmap.treeview_two_node_expand)
            val bottomView = itemView.findViewById<View>(item_line_bottom)
            // The divider is hidden only for a collapsed last child; a collapsed middle child, or
            // any expanded node, keeps it visible.
            bottomView.visibility = if (treeNode.isExpanded || !treeNode.isLastChild) View.VISIBLE else View.GONE
        }
    }
}
