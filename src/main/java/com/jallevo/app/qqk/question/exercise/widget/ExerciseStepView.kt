/*
 * Draws a fixed row of STEP_COUNT square images, each 10dp with a gap of a third of that size.
 * setStep shows the done image on the first step images and the empty image on the rest.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.qqk.chdoctor.R

/**
 * 功能：关卡进度，一排步骤图片，前 step 个显示完成图片
 */
class ExerciseStepView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var stepDoneImageResId = R.drawable.ic_question_done_sunbeam

    init {
        orientation = HORIZONTAL
        val size = (10 * resources.displayMetrics.density).toInt()
        repeat(STEP_COUNT) {
            addView(ImageView(context), LayoutParams(size, size).apply { marginEnd = size / 3 })
        }
        setStep(0)
    }

    /**
     * Takes effect only on the next setStep call; images already shown keep the old picture.
     */
    fun setStepDoneImageResId(resId: Int) {
        stepDoneImageResId = resId
    }

    fun setStep(step: Int) {
        // For example, step 4 marks indices 0 to 3; any step above 15 marks all of them, and zero
        // or a negative step marks none.
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(if (i < step) stepDoneImageResId else R.drawable.ic_question_step_empty)
        }
    }

    companion object {
        /** 得分按 9、12、15 题答对分级，显示 15 个步骤 */
        const val STEP_COUNT = 15
    }
}
