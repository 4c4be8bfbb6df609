/*
 * Shows the questions of one past exercise record. loadData takes the history id from the intent,
 * fetches the questions through ExerciseRepository, marks each as history and hands the list to
 * the ExerciseActivity base class. From then on every handler reads that list through
 * ExerciseActivity.questionList(). Page changes from the question fragment update
 * currentQuestionIndex, which the share, collect and correction buttons read after checking it
 * against the list size. The parse button switches between all questions and only wrong ones, and
 * the answer card jumps to a page or clears answers.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.QuestionUrls
import com.jallevo.app.qqk.question.CorrectionActivity
import com.qqk.chdoctor.R

class HistoryRecordActivity : ExerciseActivity(),
        ExerciseQuestionFragment.OnQuestionFragmentChangedListener,
        AnswerCardFragment.Listener {

    companion object {
        const val ARG_HISTORY_ID = "ARG_HISTORY_ID"
        /**
         * Set as the result when the record loads with no questions, so the caller can tell an
         * empty record from an ordinary close.
         */
        const val RESULT_EMPTY = 160
    }

    override fun getBottomLayoutResId(): Int = R.layout.include_bottom_exercise_report_parse

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar_exercise_chapter

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        val questionView = view.findViewById<TextView>(R.id.toolbar_question)
        // The question view is hidden, and the position is shown in the title by
        // onQuestionPageChanged instead.
        questionView.visibility = View.GONE
        view.findViewById<ImageView>(R.id.toolbar_more).setOnClickListener {
            // The index can reach past the list, for example before loadData has filled it, so the
            // tap is ignored instead of throwing.
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) return@setOnClickListener
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            val shareUrl = ExerciseActivity.shareUrl ?: return@setOnClickListener
            // The share URL's query is dropped, then the question id and the segment QuestionUrls
            // derives from that id are appended as two path parts.
            val detailUrl = Uri.parse(shareUrl).buildUpon()
                    .clearQuery()
                    .appendPath(question.id)
                    .appendPath(QuestionUrls.shareSegment(question.id))
                    .build()
            ShareListDialogFragment.share(this,
                    detailUrl.toString(),
                    "求助万能的朋友圈，谁知道这道题答案选什么？",
                    question.title
            )
        }
    }

    private var parseView: TextView? = null
    private var collectView: TextView? = null
    private var toolbarTitleView: TextView? = null

    override fun onBottomLayoutCreated(view: View) {
        this.parseView = view.findViewById(R.id.bottom_parse)
        parseView?.setOnClickListener {
            // With no wrong answers the filtered view would be empty, so the switch is refused
            // with a toast.
            if (!hasErrorQuestion()) {
                Toast.makeText(this, R.string.label_empty_error_question_tip, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The label and icon are chosen from the mode just entered, so they name the other
            // mode. After switching from all to wrong only, the button shows
            // label_view_question_answer_all and ic_view_all.
            if (isShowAllQuestion) showErrorQuestion() else showAllQuestion()
            parseView?.text = getString(
                    if (isShowAllQuestion) R.string.label_view_question_answer_no
                    else R.string.label_view_question_answer_all
            )
            parseView?.setCompoundDrawablesWithIntrinsicBounds(0, if (isShowAllQuestion) R.drawable.ic_view_error else R.drawable.ic_view_all, 0, 0)
            // The visible list has changed, so paging restarts at the first question.
            firstQuestionPage()
        }
        view.findViewById<TextView>(R.id.bottom_answer_card).setOnClickListener {
            AnswerCardFragment.newInstance()
                    .show(supportFragmentManager, "AnswerCardFragment")
        }
        collectView = view.findViewById(R.id.bottom_collect)
        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }
        view.findViewById<TextView>(R.id.bottom_correction).setOnClickListener {
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) return@setOnClickListener
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            val intent = Intent(this, CorrectionActivity::class.java)
            intent.putExtra("ARG_QUESTION_ID", question.id)
            startActivity(intent)
        }
    }

    private fun toggleCollect() {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) return
        val question = ExerciseActivity.questionList()[currentQuestionIndex]
        // The local flag flips first and the request's callback is empty, so the icon refresh
        // below does not wait for the server.
        if (question.isCollected) {
            question.uncollect()
            ExerciseRepository.uncollect(question.id) {}
        } else {
            question.collect()
            ExerciseRepository.collect(question.id) {}
        }
        resetBottomView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // The title is one-based: index 0 of 20 questions shows "1/20".
        val title = "${index + 1}/${getQuestionCount()}"
        toolbarTitleView?.text = title
        resetBottomView(index)
    }

    // Updates the collect icon for the question at the given index.
    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) return
        val question = ExerciseActivity.questionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                if (question.isCollected) R.drawable.ic_collect_check else R.drawable.ic_collect_normal,
                0,
                0
        )
    }

    override fun loadData() {
        // A missing extra becomes empty through orEmpty, so a null id and a blank id both end in
        // the toast and finish.
        val historyId = intent.getStringExtra(ARG_HISTORY_ID).orEmpty()
        if (historyId.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        ExerciseRepository.load(historyId) { list ->
            if (list.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
            } else {
                // Each loaded question is marked as history before the list is given to the base
                // class.
                list.forEach { q -> q.isHistory = true }
                setQuestionList(list)
                showAllQuestion()
            }
        }
    }

    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
        // The parse button stays visible only while at least one answer is wrong.
        parseView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
    }

    /**
     * Read by every button handler, and written only by onQuestionPageChanged.
     */
    private var currentQuestionIndex = 0

    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }
}
