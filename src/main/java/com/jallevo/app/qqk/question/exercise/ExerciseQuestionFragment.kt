/*
 * One question page. It reads its question from ExerciseActivity.questionList() using the index in
 * its arguments, so the list must be set before pages are created. Choosing an option stores the
 * letter on the question, rebinds the options and the answer views, then tells the host through
 * OnQuestionFragmentChangedListener. bind and setParseData keep the page in step with the
 * question's state, both on creation and after each answer; setParseData is also the
 * UpdateUserAnswerListener hook.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.question.exercise.widget.ExerciseOptionListView
import com.jallevo.app.qqk.question.exercise.widget.UpdateUserAnswerListener
import com.qqk.chdoctor.R

/**
 * 功能：一道题的页面，显示 ExerciseActivity.questionList() 中第 index 题的题干和选项，
 * 作答后记录答案并通知页面；页面或题目要求时显示答案和解析
 */
class ExerciseQuestionFragment : Fragment(), UpdateUserAnswerListener {

    interface OnQuestionFragmentChangedListener {
        fun onUserAnswered(index: Int)
    }

    companion object {
        private const val ARG_INDEX = "ARG_INDEX"

        fun newInstance(index: Int) = ExerciseQuestionFragment().apply {
            arguments = Bundle().apply { putInt(ARG_INDEX, index) }
        }
    }

    private var optionsView: ExerciseOptionListView? = null
    private var answerView: TextView? = null
    private var parseView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_exercise_question, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val index = arguments.getInt(ARG_INDEX)
        // An index past the end of the list leaves only the inflated layout, with no option
        // callback bound.
        val question = ExerciseActivity.questionList().getOrNull(index) ?: return
        view.findViewById<TextView>(R.id.question_title).text = "${index + 1}. ${question.title}"
        optionsView = view.findViewById(R.id.question_options)
        answerView = view.findViewById(R.id.question_answer)
        parseView = view.findViewById(R.id.question_parse)
        // Runs on every accepted tap, so changing an answerable question's choice stores the new
        // letter and notifies the host again.
        optionsView?.onOptionChosen = { letter ->
            question.setUserAnswer(letter)
            bind(question)
            (activity as? OnQuestionFragmentChangedListener)?.onUserAnswered(index)
        }
        bind(question)
    }

    private fun bind(question: ExerciseQuestionResponse) {
        optionsView?.setQuestion(question)
        // A question that is not answerable takes one answer and keeps it.
        optionsView?.setEnable(question.isAnswerable || !question.isAnswered())
        setParseData(question)
    }

    override fun setParseData(question: ExerciseQuestionResponse) {
        // Without an ExerciseActivity host this defaults to true, so the answer and the parse show
        // as soon as the question is answered.
        val showParse = (activity as? ExerciseActivity)?.isShowParse() ?: true
        val answer = question.answer?.answer.orEmpty()
        // Visible when the question forces it, or when the page shows parses and the question is
        // answered; && binds tighter than ||.
        answerView?.visibility = if (question.showAnswer || showParse && question.isAnswered()) View.VISIBLE else View.GONE
        // An empty user answer is written as "-", so an unanswered question reads as the right
        // answer followed by "-".
        answerView?.text = getString(R.string.label_right_answer, question.rightAnswer) + "    " +
                getString(R.string.label_your_answer, if (answer.isEmpty()) "-" else answer)
        // Any question whose isRight is false gets the wrong color, including an unanswered one.
        answerView?.setTextColor(ContextCompat.getColor(context,
                if (question.isRight()) R.color.colorAnswerRight else R.color.colorAnswerWrong))
        // Follows the same rule as the answer view, but uses the question's own showParse flag.
        parseView?.visibility = if (question.showParse || showParse && question.isAnswered()) View.VISIBLE else View.GONE
        parseView?.text = getString(R.string.label_parse, question.parse)
    }
}
