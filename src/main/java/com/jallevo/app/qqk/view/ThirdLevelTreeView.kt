/*
 * Binds one row of a tree list whose node content is either a KnowledgeNode or an ExamStatNode,
 * filling views looked up by id in the single layout that getLayoutId returns. Knowledge rows show
 * a title and an expand icon, and their icon and connector line follow the node's expanded state,
 * set once at bind time and again whenever onNodeToggled fires. Stat rows show totals, correct
 * answers and accuracy, plus connector lines that stop at the last child. Content of any other
 * type leaves the row untouched.
 */
package com.jallevo.app.qqk.view

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.data.ExamStatNode
import com.jallevo.app.qqk.data.KnowledgeNode
import com.qqk.chdoctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

class ThirdLevelTreeView(itemView: View, mContext: FragmentActivity) : BaseNodeViewBinder(itemView) {

    override fun bindView(treeNode: TreeNode) {
        val data = treeNode.content
        when (data) {
            is KnowledgeNode -> {
                // Name and suffix are joined with no separator, so name "A" with suffix "(3)"
                // shows "A(3)".
                itemView.findViewById<TextView>(R.id.tv_title).text = data.name+data.suffix
                // INVISIBLE, not GONE, so the hidden stats block still takes its place in the
                // layout.
                itemView.findViewById<LinearLayout>(R.id.ll_info).visibility = View.INVISIBLE
                // A bound parent row shows the icon and line of its expanded state; onNodeToggled
                // switches both when it opens or closes.
                itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(if (treeNode.isExpanded) R.mipmap.treeview_one_node_unexpand else R.mipmap.treeview_one_node_expand)
                itemView.findViewById<View>(R.id.k_view_line).visibility = if (treeNode.isExpanded) View.VISIBLE else View.INVISIBLE
            }
            is ExamStatNode -> {
                itemView.findViewById<TextView>(R.id.tv_title).text = data.title
                // ll_info is set explicitly in each branch, so only stat rows show the counts.
                itemView.findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.treeview_three_node)
                itemView.findViewById<TextView>(R.id.tv_all_score).text = "共${data.totalCount}题"
                itemView.findViewById<TextView>(R.id.tv_score).text = "做对${data.correctCount}题"
                // Accuracy is printed as it arrives, with no rounding here: an accuracy of 75
                // shows as "正确率75%".
                itemView.findViewById<TextView>(R.id.tv_percent).text = "正确率${data.accuracy}%"
                itemView.findViewById<View>(R.id.t_view_line).visibility = View.VISIBLE
                // Hides the connector line on the row where treeNode.isLastChild is true, so the line
                // stops there instead of running past it.
                if(treeNode.isLastChild){
                    itemView.findViewById<View>(R.id.k_view_line).visibility = View.INVISIBLE
                }else {
                    itemView.findViewById<View>(R.id.k_view_line).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Only knowledge rows react to toggling; a toggled ExamStatNode changes nothing. Each branch
     * sets the same icon and line state that bindView would choose for that expanded value.
     */
    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
        val meta = treeNode.content
        when (meta) {
            is KnowledgeNode -> {
                when (expand) {
                    true -> {
                        itemView.findViewById<View>(R.id.k_view_line).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.treeview_one_node_unexpand)
                    }
                    false -> {
                        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.treeview_one_node_expand)
                        itemView.findViewById<View>(R.id.k_view_line).visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Every id looked up in bindView and onNodeToggled must exist in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_knowledge_layout
    }
}
