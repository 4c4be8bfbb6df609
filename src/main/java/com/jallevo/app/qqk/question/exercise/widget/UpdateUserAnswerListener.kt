/*
 * Single-method callback that is handed an ExerciseQuestionResponse through setParseData.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.network.ExerciseQuestionResponse

interface UpdateUserAnswerListener {
    fun setParseData(question: ExerciseQuestionResponse)
}
