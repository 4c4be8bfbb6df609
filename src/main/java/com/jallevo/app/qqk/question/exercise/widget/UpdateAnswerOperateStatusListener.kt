/*
 * Callback that switches answer controls on or off; setQuestion is optional.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.network.ExerciseQuestionResponse

interface UpdateAnswerOperateStatusListener {
    fun setEnable(isEnable:Boolean)
    fun setQuestion(question: ExerciseQuestionResponse){}
}
