/*
 * Binds a level-1 tree row whose content is an ExerciseTreeListResponse. It shows the title and an
 * error/total count with the error part tinted green. The expand icon and bottom divider follow
 * the node's expanded state. Only bindView is replaced; toggling and the layout are inherited from
 * TreeLevel1NodeViewBinder, so the ids looked up here must exist in that layout.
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

class TreeLevel1NodeErrorBookViewBinder(view: View?) : TreeLevel1NodeViewBinder(view)
{
    override fun bindView(treeNode: TreeNode?)
    {
        // A null node or null content leaves the row as it was, and so does content of any other
        // type, because the branch below is then skipped.
        val response = treeNode?.content ?: return

        if (response is ExerciseTreeListResponse)
        {
            val titleTv = itemView.findViewById<TextView>(item_title)
            titleTv.text = response.getTitle()
            val s = response.getErrorNum() + "/" + response.hskNum
            val sp = SpannableStringBuilder(s)
            val span = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
            // Only the numerator is coloured: for an error count "7" and a total "20", characters
            // 0 until 1 of "7/20" turn green.
            sp.setSpan(span, 0, response.getErrorNum().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(item_count).text = sp
            val imageIv = itemView.findViewById<ImageView>(item_image)
            imageIv.setImageResource(if (treeNode.isExpanded) R.mipmap.treeview_one_node_unexpand else R.mipmap.treeview_one_node_expand)
            val bottomView = itemView.findViewById<View>(item_line_bottom)
            bottomView.visibility = if (treeNode.isExpanded) View.VISIBLE else View.GONE
        }
    }
}
