/*
 * A chapter session whose questions come from loadFastQuestions; targetId is empty, so finish
 * submits the answers against an empty id.
 */
package com.jallevo.app.qqk.question.exercise

import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseRepository

/**
 * 功能：快速练习，练习服务器给出的一组题目
 */
class FastActivity : ChapterActivity() {

    override fun targetId(): String = ""

    override fun load(success: (ArrayList<ExerciseQuestionResponse>) -> Unit) {
        ExerciseRepository.loadFastQuestions(success)
    }
}
