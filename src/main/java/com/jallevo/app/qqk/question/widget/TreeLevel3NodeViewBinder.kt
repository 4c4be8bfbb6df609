package com.jallevo.app.qqk.question.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.qqk.chdoctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/**
 * Binds a third-level (leaf) exercise tree row: title, right/wrong/undone counts, the leaf icon and
 * the bottom line. A tap on the row calls the listener with (exerciseId, title, parentTitle,
 * questionCount).
 */
open class TreeLevel3NodeViewBinder(itemView: View?, private val type: String = "",
                                    private val listener: ((String, String, String, String) -> Unit)? = null) : BaseNodeViewBinder(itemView) {

    /**
     * This keeps type "", so the row counts against totalCount.
     */
    constructor(itemView: View?, listener: (String, String, String, String) -> Unit) : this(itemView, "", listener)

    override fun getLayoutId(): Int = R.layout.item_tree_exercise_level_3

    override fun bindView(treeNode: TreeNode?) {
        // A node whose content is not an ExerciseTreeListResponse leaves the row as it was.
        val node = treeNode?.content as? ExerciseTreeListResponse ?: return
        (itemView.findViewById(R.id.item_title) as TextView).text = node.getTitle()
        // Types "5" and "6" count against typedTotalCount, as on the second level.
        val total = when (type) {
            "5", "6" -> node.typedTotalCount
            else -> node.totalCount
        }
        // A count that is missing or not numeric reads as 0.
        val done = node.doneCount.toIntOrNull() ?: 0
        val error = node.errorCount.toIntOrNull() ?: 0
        val context = itemView.context
        (itemView.findViewById(R.id.item_count_yes) as TextView).text = context.getString(R.string.label_answer_yes) + (done - error)
        (itemView.findViewById(R.id.item_count_no) as TextView).text = context.getString(R.string.label_answer_no) + error
        (itemView.findViewById(R.id.item_count_nil) as TextView).text = context.getString(R.string.label_answer_nil) + ((total.toIntOrNull() ?: 0) - done)
        (itemView.findViewById(R.id.item_image) as ImageView).setImageResource(R.mipmap.treeview_three_node)
        val bottomLine = itemView.findViewById(R.id.item_line_bottom) as View
        // As in the collect and error-book rows: hidden on the last leaf of a last section, and on
        // a last leaf whose section is not the last one.
        val noShowBottomLine = treeNode.isLastChild && (treeNode.parent.isLastChild || node.sectionId != node.lastSectionId)
        bottomLine.visibility = if (noShowBottomLine) View.GONE else View.VISIBLE
        itemView.setOnClickListener {
            // A parent without content gives an empty parent title.
            val parentTitle = (treeNode.parent?.content as? ExerciseTreeListResponse)?.getTitle().orEmpty()
            listener?.invoke(node.id, node.getTitle(), parentTitle, node.questionCount())
        }
    }
}
