/*
 * Draws one square cell for each question in ExerciseActivity's shared question list, colored as
 * answered right, answered wrong or not answered. Taps are reported to the host activity only if
 * it implements Listener. A cell tap passes the zero-based index and closes the card; the clear
 * button calls onClearAnswer and closes it. The list is read once, when the view is created, so
 * the card shows the state as it was when it opened.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.qqk.chdoctor.R

/**
 * 功能：答题卡，按答对、答错、未答的颜色列出题号；点题号跳到该题，清除答案清空本组作答
 */
class AnswerCardFragment : DialogFragment() {

    interface Listener {
        fun onAnswerCardClicked(position: Int)
        fun onClearAnswer()
    }

    companion object {
        private const val ARG_TYPE = "ARG_TYPE"

        fun newInstance(type: Int = 0) = AnswerCardFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_answer_card, container, false)
        // A host that does not implement Listener gets no callbacks, but taps still dismiss the
        // card.
        val listener = activity as? Listener
        val grid = view.findViewById<GridLayout>(R.id.answer_card_grid)
        // Cells are 40dp; for example, density 3 gives 120 px cells with 15 px margins on each
        // side (size / 8).
        val size = (40 * resources.displayMetrics.density).toInt()
        ExerciseActivity.questionList().forEachIndexed { i, question ->
            val color = when {
                // The answered check comes first, so isRight decides only between right and wrong
                // for answered questions.
                !question.isAnswered() -> R.color.colorAnswerEmpty
                question.isRight() -> R.color.colorAnswerRight
                else -> R.color.colorAnswerWrong
            }
            grid.addView(TextView(context).apply {
                // Labels are one-based, while onAnswerCardClicked receives the zero-based index i.
                text = "${i + 1}"
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.color_white))
                setBackgroundColor(ContextCompat.getColor(context, color))
                setOnClickListener {
                    listener?.onAnswerCardClicked(i)
                    dismiss()
                }
            }, GridLayout.LayoutParams().apply {
                width = size
                height = size
                setMargins(size / 8, size / 8, size / 8, size / 8)
            })
        }
        view.findViewById<View>(R.id.answer_card_clear).setOnClickListener {
            listener?.onClearAnswer()
            dismiss()
        }
        return view
    }
}
