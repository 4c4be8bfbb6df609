/*
 * Binds a third-level tree row for the error book. After the inherited binding it re-sets the
 * title, shows one error counter with its label in green, and hides the other two counter views.
 * It then decides whether the bottom connector line is drawn, by the same rule the collect binder
 * uses. ErrorBookCountSetter builds the coloured text, with the count placed on a line below its
 * label.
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

class TreeLevel3NodeErrorBookViewBinder(itemView: View?, listener: (String, String, String, String) -> Unit) : TreeLevel3NodeViewBinder(itemView, listener) {

    override fun bindView(treeNode: TreeNode?) {
        // Runs first, so anything the parent binding sets on these views is replaced by the values
        // set below.
        super.bindView(treeNode)
        if(treeNode?.content is ExerciseTreeListResponse){
            val node = treeNode.content as ExerciseTreeListResponse
            (itemView.findViewById(R.id.item_title) as TextView).text = node.getTitle()

            val errorBookTextView = (itemView.findViewById(R.id.item_count_yes) as TextView)
            ErrorBookCountSetter.setCount(errorBookTextView, R.string.label_answer_no, node.errorCount)

            (itemView.findViewById(R.id.item_count_no) as TextView).visibility = View.GONE
            (itemView.findViewById(R.id.item_count_nil) as TextView).visibility = View.GONE

            val imageView = itemView.findViewById(R.id.item_image) as ImageView
            imageView.setImageResource(R.mipmap.treeview_three_node)
            val bottomLine = itemView.findViewById(R.id.item_line_bottom) as View
            val parent = treeNode.parent
            // Hidden for the last child of a last-child parent, or for a last child whose
            // sectionId differs from lastSectionId; visible otherwise.
            val noShowBottomLine = if(parent.isLastChild && treeNode.isLastChild) true else if(treeNode.isLastChild && node.sectionId != node.lastSectionId) true else false
            bottomLine.visibility = if(noShowBottomLine) View.GONE else View.VISIBLE
        }
    }

    private object ErrorBookCountSetter{
        fun setCount(textView: TextView, res: Int, count: String){
            // The newline puts the count on its own line under the label.
            val text = textView.context.getString(res)+"\n"+count
            val stringBuilder = SpannableStringBuilder(text)
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(textView.context, R.color.colorPrimaryGreen))
            // The span covers the label and the newline but not the count. A 3-character label
            // with count "7" gives text of length 5 and a span from 0 to 4.
            stringBuilder.setSpan(foregroundColorSpan, text.indexOf(textView.context.getString(res)), text.indexOf(count), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = stringBuilder
        }
    }

}
