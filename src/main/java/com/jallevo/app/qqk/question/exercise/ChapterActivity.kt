/*
 * Runs a practice session on top of ExerciseActivity. loadData sets the shared static titles and
 * calls load; with no questions it closes with RESULT_EMPTY, otherwise it sets the list, shows it
 * and starts the timer. finish gathers the given answers and submits them with targetId and the
 * elapsed seconds before closing. Subclasses override only targetId and load, so they share this
 * submit path.
 */
package com.jallevo.app.qqk.question.exercise

import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseAnswer
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseRepository
import com.qqk.chdoctor.R

/**
 * 功能：章节练习，练习 ARG_ID 章节的题目；章节没有题目时以 160 关闭；关闭时提交作答
 */
open class ChapterActivity : ExerciseActivity() {

    companion object {
        const val RESULT_EMPTY = 160
    }

    private var toolbarTitleView: TextView? = null

    /**
     * Set when the questions arrive; the submitted duration is measured from here.
     */
    private var startTime = 0L

    /** 题目已加载，关闭时才提交本次作答 */
    private var loaded = false

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar_exercise_chapter

    override fun getBottomLayoutResId(): Int = 0

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        view.findViewById<TextView>(R.id.toolbar_question).text = intent.getStringExtra("ARG_TITLE").orEmpty()
        view.findViewById<View>(R.id.toolbar_more).visibility = View.GONE
    }

    override fun onBottomLayoutCreated(view: View) {
    }

    override fun onQuestionPageChanged(index: Int) {
        // For example, index 0 out of 20 questions reads "1/20".
        toolbarTitleView?.text = "${index + 1}/${getQuestionCount()}"
    }

    override fun loadData() {
        // These are static fields on ExerciseActivity, read later by other screens such as
        // LevelReportActivity.
        ExerciseActivity.title = intent.getStringExtra("ARG_TITLE").orEmpty()
        ExerciseActivity.parentTitle = intent.getStringExtra("ARG_PARENT_TITLE").orEmpty()
        load { questions ->
            if (questions.isEmpty()) {
                // The 160 result lets the caller tell an empty chapter apart from a normal close.
                setResult(RESULT_EMPTY)
                finish()
            } else {
                setQuestionList(questions)
                showAllQuestion()
                loaded = true
                startTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * 功能：提交作答的章节或试卷 id
     */
    open fun targetId(): String = intent.getStringExtra("ARG_ID").orEmpty()

    override fun finish() {
        val answers = ArrayList<ExerciseAnswer>()
        // Answers are gathered only after this session's questions were set, so closing during
        // loading submits nothing; questions with a null answer are skipped.
        if (loaded) questionList().forEach { q -> q.answer?.let { answers.add(it) } }
        if (answers.isNotEmpty()) {
            // The duration is in whole seconds, so 95400 ms becomes 95; the callback is empty, so
            // the outcome of the submit is not shown to the user.
            ExerciseRepository.submitAnswers(answers, targetId(), ((System.currentTimeMillis() - startTime) / 1000).toInt()) {}
        }
        // Called on every path, including the empty-chapter close, where loaded is still false.
        super.finish()
    }

    /**
     * 功能：加载题目
     */
    open fun load(success: (ArrayList<ExerciseQuestionResponse>) -> Unit) {
        ExerciseRepository.loadQuestions(targetId(), success)
    }
}
