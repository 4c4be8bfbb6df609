/*
 * Starts with an empty FrameLayout and, only for TYPE_VIP_ERROR, fetches the error book. The
 * fetched list is turned into a tree under a fresh root by TreeDataTransformer, and the frame's
 * content is replaced with a TreeView. The view factory picks a binder per view type, and a tap on
 * a third-level row opens ReportParseActivity in error-parse mode for that row's id. Any other
 * type leaves the frame empty.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeErrorBookViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeErrorBookViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeErrorBookViewBinder
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/**
 * 功能：练习中心，TYPE_VIP_ERROR 显示错题本的章节树，点击末级章节查看错题解析
 */
class ExerciseCenterFragment : Fragment() {

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"
        const val TYPE_VIP_ERROR = "TYPE_VIP_ERROR"

        fun newInstance(type: String) = ExerciseCenterFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type) }
        }
    }

    /**
     * The frame is a placeholder, so the tree, which exists only after the fetch, can be added to
     * it later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments is read without a null check, so the fragment must be built with newInstance.
        if (arguments.getString(ARG_TYPE) != TYPE_VIP_ERROR) return
        // If the fragment has detached by the time the list arrives, activity is null and the
        // callback returns without touching the view.
        ExerciseRepository.fetchErrorBook { list ->
            val context = activity ?: return@fetchErrorBook
            val rootNode = TreeNode.root()
            TreeDataTransformer.transformTreeData(rootNode, list)
            (view as FrameLayout).removeAllViews()
            // The frame is cleared just before this, so a repeated callback leaves one tree
            // instead of stacking several.
            view.addView(com.xf.androidtreeview.TreeView(rootNode, context, object : com.xf.androidtreeview.base.BaseNodeViewFactory() {
                // View type 0 gets the first-level binder and 1 the second-level binder; every
                // other value gets the third-level binder, whose listener receives the exercise id
                // as its first argument.
                override fun getNodeViewBinder(view: View?, viewType: Int): BaseNodeViewBinder = when (viewType) {
                    0 -> TreeLevel1NodeErrorBookViewBinder(view)
                    1 -> TreeLevel2NodeErrorBookViewBinder(view)
                    else -> TreeLevel3NodeErrorBookViewBinder(view) { exerciseId, _, _, _ ->
                        startActivity(Intent(context, ReportParseActivity::class.java)
                                .putExtra(ReportParseActivity.QUESTION_TYPE, ReportParseActivity.QUESTION_ERROR_PARSE)
                                .putExtra(ReportParseActivity.PAPER_ID, exerciseId))
                    }
                }
            }).view)
        }
    }
}
