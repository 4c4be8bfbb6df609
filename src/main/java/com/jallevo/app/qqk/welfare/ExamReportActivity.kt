/*
 * Shows a paper's report as a tree. The activity reads paper_relation_id from the intent and asks
 * ExerciseRepository.fetchExamReport for the data. In the callback it builds a two-tier TreeNode
 * hierarchy, with each knowledge item as a top node and its children as level-1 nodes. It then
 * puts a TreeView of that hierarchy into report_frame, with every node bound by
 * ThirdLevelTreeView.
 */
package com.jallevo.app.qqk.welfare

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.view.ThirdLevelTreeView
import com.qqk.chdoctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/**
 * 功能：试卷报告，按知识点列出本试卷各部分的题数、答对数和正确率
 */
class ExamReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_report)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.label_exam_report)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        // A missing extra becomes an empty id through orEmpty instead of null.
        ExerciseRepository.fetchExamReport(intent.getStringExtra("paper_relation_id").orEmpty()) { list ->
            val rootNode = TreeNode.root()
            list.forEach { knowledge ->
                val node = TreeNode(knowledge)
                // Child statistics get level 1, while the knowledge nodes keep the default level
                // of a new TreeNode.
                knowledge.children.forEach { stat -> node.addChild(TreeNode(stat).apply { level = 1 }) }
                rootNode.addChild(node)
            }
            val frame = findViewById<FrameLayout>(R.id.report_frame)
            // Clearing the frame first makes a repeated callback replace the old tree instead of
            // stacking a second one.
            frame.removeAllViews()
            frame.addView(com.xf.androidtreeview.TreeView(rootNode, this, object : com.xf.androidtreeview.base.BaseNodeViewFactory() {
                // The same binder class serves every view type. The view is asserted non-null with
                // !!.
                override fun getNodeViewBinder(view: View?, viewType: Int): BaseNodeViewBinder =
                        ThirdLevelTreeView(view!!, this@ExamReportActivity)
            }).view)
        }
    }
}
