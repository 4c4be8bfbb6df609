/*
 * Shows a read-only review of exam questions, with answers and explanations, on top of the
 * inherited exercise screen. loadData picks a mode from the QUESTION_TYPE extra. The two exam
 * modes load the paper named by PAPER_ID through ExerciseRepository, mark every question as
 * answered with answer and parse shown, hand the list to the base class, and then show either all
 * questions or only the wrong ones. Any other mode applies the same flags to the list the base
 * class already holds. onQuestionPageChanged stores currentQuestionIndex, which the share,
 * correction and collect handlers read to find the current question.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.QuestionUrls
import com.jallevo.app.qqk.question.CorrectionActivity
import com.qqk.chdoctor.R

/**
 * 解析页
 * @see #QUESTION_ERROR_PARSE
 * @see #QUESTION_PARSE
 * @see #FAST_REPORT_PARSE
 */
class ReportParseActivity : ExerciseActivity(), AnswerCardFragment.Listener, ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    private var questionType = 0
    /**
     * Taken from the PAPER_ID extra in loadData; it is empty when the extra is absent.
     */
    private var paperId = ""
    /**
     * Set only by onQuestionPageChanged, so it stays 0 until the first page callback arrives.
     */
    private var currentQuestionIndex = 0
    /**
     * Bottom button that switches between all questions and wrong questions only; onUserAnswered
     * also hides it when no wrong question remains.
     */
    private var parseView: TextView? = null
    private var collectView: TextView? = null
    private var toolbarTitleView: TextView? = null

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar_exercise_chapter

    override fun getBottomLayoutResId(): Int = R.layout.include_bottom_exercise_report_parse

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)

        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        view.findViewById<TextView>(R.id.toolbar_question).apply {
            visibility = View.GONE
        }
        //分享
        view.findViewById<ImageView>(R.id.toolbar_more).setOnClickListener {
            // The list can still be empty while the paper is loading, so even index 0 may be out
            // of range.
            if (currentQuestionIndex >= questionList().size) {
                return@setOnClickListener
            }
            val question = questionList()[currentQuestionIndex]
            // shareUrl is inherited and nullable, and nothing is shared while it is null.
            shareUrl?.let {
                // The query is dropped and the question id plus its share segment are appended;
                // for a base path /q and id 42 this gives /q/42/ followed by the shareSegment
                // result.
                val shareUri = Uri.parse(it).buildUpon()
                        .clearQuery()
                        .appendPath(question.id)
                        .appendPath(QuestionUrls.shareSegment(question.id))
                        .build()
                val content = "求助万能的朋友圈，谁知道这道题答案选什么？"
                ShareListDialogFragment.share(this@ReportParseActivity, shareUri.toString(), content, question.title)
            }

        }
    }


    override fun onBottomLayoutCreated(view: View) {
        parseView = view.findViewById(R.id.bottom_parse)
        parseView?.setOnClickListener {
            // Switching views means nothing without wrong questions, so only a tip is shown and
            // the current view stays.
            if (!hasErrorQuestion()) {
                Toast.makeText(this@ReportParseActivity, R.string.label_empty_error_question_tip, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (isShowAllQuestion()) {
                showErrorQuestion()
            } else {
                showAllQuestion()
            }

            // The label and icon are read back from the new state, so while all questions are
            // shown the button offers the error-only view; the pager then returns to the first
            // question of the new list.
            parseView?.text = getString(if (isShowAllQuestion()) R.string.label_view_question_answer_no else R.string.label_view_question_answer_all)
            parseView?.setCompoundDrawablesWithIntrinsicBounds(0,
                    if (isShowAllQuestion()) R.drawable.ic_view_error else R.drawable.ic_view_all, 0, 0)
            //显示第一题
            firstQuestionPage()
        }


        //答题卡
        view.findViewById<TextView>(R.id.bottom_answer_card).setOnClickListener {
            // Taps on the card come back through onAnswerCardClicked, and clear requests come back
            // through onClearAnswer.
            AnswerCardFragment.newInstance(1)
                    .show(supportFragmentManager, "AnswerCardFragment")
        }

        // Kept so that resetBottomView can redraw the collect icon for each page.
        collectView = view.findViewById(R.id.bottom_collect)

        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }

        //纠错
        view.findViewById<TextView>(R.id.bottom_correction).setOnClickListener {
            if (currentQuestionIndex >= questionList().size) {
                return@setOnClickListener
            }
            val question = questionList()[currentQuestionIndex]
            Intent(this@ReportParseActivity, CorrectionActivity::class.java).apply {
                // The correction screen receives the question under the key "ARG_QUESTION_ID".
                putExtra("ARG_QUESTION_ID", question.id)
                startActivity(this)
            }

        }
    }

    /**
     * 点击收藏/取消收藏的按钮
     */
    private fun toggleCollect() {
        if (currentQuestionIndex >= questionList().size) {
            return
        }
        val question = questionList()[currentQuestionIndex]
        // The local flag flips first and the request callback is empty, so the icon changes at
        // once without waiting for the server.
        if (question.isCollected) {
            question.uncollect()
            ExerciseRepository.uncollect(question.id, {})
        } else {
            question.collect()
            ExerciseRepository.collect(question.id, {})
        }
        resetBottomView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        //更有标题上的提示
        val title = (index + 1).toString() + "/" + getQuestionCount()
        toolbarTitleView?.text = title
        //更新收藏按钮
        resetBottomView(index)
    }

    /**更新收藏图标显示*/
    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex >= questionList().size) return
        val question = questionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(0, if (question.isCollected) R.drawable.ic_collect_check else R.drawable.ic_collect_normal, 0, 0)
    }

    override fun loadData() {
        // A missing extra selects QUESTION_PARSE, which uses the list already held instead of
        // loading one.
        questionType = intent.getIntExtra(QUESTION_TYPE, QUESTION_PARSE)
        paperId = intent.getStringExtra(PAPER_ID) ?: ""
        when (questionType) {
            // Fast-report review always opens with every question shown.
            FAST_REPORT_PARSE -> {
                ExerciseRepository.loadExam(paperId, {
                    paper ->
                    val questions = paper.questions ?: arrayListOf()
                    // An empty paper has nothing to review, so the screen closes.
                    if (questions.isEmpty()) {
                        finish()
                    } else {
                        // The flags are set before setQuestionList, so every page first renders in
                        // review state.
                        questions.forEach {
                            question ->
                            question.answered = true
                            question.showAnswer = true
                            question.showParse = true
                        }
                        setQuestionList(questions)
                        showAllQuestion()
                    }
                }, {
                    // On a failed load, a dialog is shown with a callback that finishes the
                    // activity.
                    AppDialogUtils.show(this@ReportParseActivity) { finish() }
                })
            }
            QUESTION_ERROR_PARSE -> {
                ExerciseRepository.loadExam(paperId, {
                    paper ->
                    val questions = paper.questions?: arrayListOf()
                    if (questions.isEmpty()) {
                        finish()
                    } else {
                        questions.forEach {
                            question ->
                            question.answered = true
                            question.showAnswer = true
                            question.showParse = true
                        }
                        setQuestionList(questions)
                        // With no wrong questions, the toast is shown and the view stays as
                        // setQuestionList left it, and the toggle label is not updated.
                        if (!hasErrorQuestion()) {
                            Toast.makeText(this@ReportParseActivity, R.string.label_empty_error_question_tip, Toast.LENGTH_SHORT).show()
                            return@loadExam
                        }
                        showErrorQuestion()

                        // Same label and icon sync as the toggle's click handler.
                        parseView?.text = getString(if (isShowAllQuestion()) R.string.label_view_question_answer_no else R.string.label_view_question_answer_all)
                        parseView?.setCompoundDrawablesWithIntrinsicBounds(0,
                                if (isShowAllQuestion()) R.drawable.ic_view_error else R.drawable.ic_view_all, 0, 0)
                    }
                }, {
                    AppDialogUtils.show(this@ReportParseActivity) { finish() }
                })
            }
            else -> {
                // The list must already be filled before loadData runs, because no request is made
                // here.
                questionList().forEach {
                    question ->
                    question.answered = true
                    question.showAnswer = true
                    question.showParse = true
                }
                showAllQuestion()
            }
        }
    }



    /**
     * 用户作答后刷新收藏图标和查看解析按钮
     */
    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
        // The toggle only stays visible while at least one wrong question exists.
        parseView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
    }

    override fun onAnswerCardClicked(position: Int) {
        // The position from the answer card is passed straight to the inherited pager.
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }

    companion object {

        /**ARGUMENT*/
        const val QUESTION_TYPE = "QUESTION_TYPE"
        const val PAPER_ID = "PAPER_ID"
        const val ARG_TITLE = "ARG_TITLE"

        /**
         * Default mode, used when no QUESTION_TYPE extra is given.
         */
        const val QUESTION_PARSE = 0
        /**从[快速记录错题]本查看解析*/
        const val FAST_REPORT_PARSE = 15
        /**从[错题库]查看解析*/
        const val QUESTION_ERROR_PARSE = 16
    }

}
