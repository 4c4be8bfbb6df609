/*
 * Rebuilds one text row per option each time setQuestion runs; row i carries the letter 'A' + i,
 * so the third option is "C". A row is highlighted when the question's stored answer equals its
 * letter. The enable flag is kept in a field so that rows built after setEnable follow it, and
 * clicks are ignored while it is false.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.qqk.chdoctor.R

/**
 * 功能：题目选项列表，一行一个（第 i 行为选项字母 A+i），选中的一行高亮；不可作答时点击无效
 */
class ExerciseOptionListView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
        UpdateAnswerOperateStatusListener {

    /** 选中一个选项时回调选项字母 */
    var onOptionChosen: ((String) -> Unit)? = null

    /**
     * Read by rows that setQuestion creates later, because setQuestion replaces every child.
     */
    private var enable = true

    init {
        orientation = VERTICAL
    }

    override fun setEnable(isEnable: Boolean) {
        enable = isEnable
        for (i in 0 until childCount) getChildAt(i).isEnabled = isEnable
    }

    override fun setQuestion(question: ExerciseQuestionResponse) {
        removeAllViews()
        val padding = (12 * resources.displayMetrics.density).toInt()
        question.options.forEachIndexed { i, option ->
            val letter = ('A' + i).toString()
            // Only an exact string match with this one letter highlights the row.
            val chosen = question.answer?.answer == letter
            addView(TextView(context).apply {
                text = option
                setPadding(padding, padding, padding, padding)
                setTextColor(ContextCompat.getColor(context, if (chosen) R.color.color_white else R.color.colorText))
                setBackgroundColor(ContextCompat.getColor(context, if (chosen) R.color.colorAnswerChosen else R.color.colorBackground))
                isEnabled = enable
                // The flag is checked when the row is clicked, not when the row was built, so a
                // later setEnable applies to existing rows too.
                setOnClickListener { if (enable) onOptionChosen?.invoke(letter) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding / 2 })
        }
    }
}
