/*
 * A chapter session over an exam paper. targetId comes from the PAPER_ID extra, a paper with no
 * question list loads as empty so the session closes with RESULT_EMPTY, and a load failure shows a
 * dialog whose action finishes the activity.
 */
package com.jallevo.app.qqk.question.vip

import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ChapterActivity

/**
 * 功能：模拟试卷答题，练习 PAPER_ID 试卷的题目
 */
class VipExamPageActivity : ChapterActivity() {

    override fun targetId(): String = intent.getStringExtra("PAPER_ID").orEmpty()

    override fun load(success: (ArrayList<ExerciseQuestionResponse>) -> Unit) {
        ExerciseRepository.loadExam(targetId(), { success(it.questions ?: arrayListOf()) }) {
            AppDialogUtils.show(this) { finish() }
        }
    }
}
