/*
 * Runs a timed level exercise. It loads a level's questions by the id passed in the intent and
 * shows them one page at a time, with a countdown on each page. The handler carries two kinds of
 * message: timer ticks and next-question messages. The tick chain fills the toolbar seek bar until
 * it reaches its maximum, then moves to the next page and restarts the chain; an answer also moves
 * to the next page, after a short delay. Pausing, the cover buttons and onPause all work by
 * removing or re-sending tick messages. On finish, any recorded answers are submitted with the
 * level id and the elapsed seconds.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.network.ExerciseAnswer
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.widget.ExerciseStepView
import com.qqk.chdoctor.R

/**
 * 关卡联系
 */
class LevelActivity : ExerciseActivity(), ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        private const val MSG_TIMER = 2
        private const val MSG_NEXT_QUESTION = 1

        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_ID = "ARG_ID"
        /**
         * Result code set when the level returns no questions, so the caller can tell an empty
         * level apart from a normal exit.
         */
        const val RESULT_EMPTY = 160
    }

    /**
     * Ticks carry the progress in arg1 and the maximum in arg2. Next-question messages carry the
     * index of the page being left in arg1, so the page shown is arg1 + 1.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_TIMER -> {
                onTimer(msg.arg1, msg.arg2)
                true
            }
            MSG_NEXT_QUESTION -> {
                showQuestionPage(msg.arg1 + 1)
                resetTimer()
                true
            }
            else -> false
        }
    })

    /**
     * 开始结束时间
     */
    private var startTime = 0L
    private var endTime = 0L

    /**
     * 暂停按钮
     */
    private var pauseView: View? = null

    override fun getToolbarLayoutResId() = R.layout.include_toolbar_exercise_fast
    override fun isCanScrollQuestion() = false
    override fun isShowParse() = false
    override fun getBottomLayoutResId() = 0
    override fun getCoverLayoutResId() = R.layout.include_cover_question_pause

    private fun startTimer() {
        // Starts a fresh chain at 0 of 400. Since onTimer reschedules every 100 ms, a page lasts
        // about 400 × 100 ms = 40 seconds.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, 0, 400), 50)
    }

    private fun pauseTimer() {
        // Only tick messages are removed, so a next-question message that is already queued still
        // fires.
        handler.removeMessages(MSG_TIMER)
    }

    private fun continueTimer() {
        // Resumes from the progress and maximum saved by the last tick rather than starting over.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, timerCurrentProgress, timerMaxProgress), 50)
    }

    private fun resetTimer() {
        handler.removeMessages(MSG_TIMER)
        startTimer()
    }

    /**
     * 当前时间进度
     */
    private var timerCurrentProgress = 0
    private var timerMaxProgress = 0

    private fun onTimer(progress: Int, maxProgress: Int) {
        if (isFinishing) return
        timerCurrentProgress = progress
        timerMaxProgress = maxProgress
        toolbarTimerView?.apply {
            max = maxProgress
            this.progress = progress
        }
        // For example, at 399 of 400 one more tick is queued; the tick carrying 400 then queues
        // the page change instead of another tick.
        if (progress < maxProgress) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, progress + 1, maxProgress), 100)
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_NEXT_QUESTION, currentQuestionIndex, 0))
        }
    }

    /**
     * 当前题目
     */
    private var currentQuestionIndex = 0
    /**
     * 标题
     */
    private var toolbarTitleView: TextView? = null
    /**
     * 进度
     */
    private var toolbarStepView: ExerciseStepView? = null
    private var toolbarTimerView: SeekBar? = null

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(Id.toolbar_count)
        pauseView = view.findViewById<ImageView>(Id.toolbar_pause)
        pauseView?.setOnClickListener {
            pauseTimer()
            showCover()
        }
        toolbarStepView = view.findViewById(Id.toolbar_step)
        toolbarStepView?.setStepDoneImageResId(R.drawable.ic_question_done_sunbeam)
        toolbarStepView?.setStep(0)
        toolbarTimerView = view.findViewById(Id.toolbar_timer)
    }

    override fun onBottomLayoutCreated(view: View) {
    }

    override fun onCoverLayoutCreated(view: View) {
        view.findViewById<TextView>(Id.cover_continue).setOnClickListener { v ->
            hideCover()
            continueTimer()
        }
        view.findViewById<TextView>(Id.cover_exit).setOnClickListener { finish() }
        // Restart clears the answers, returns to the first page and starts a full countdown before
        // the cover is hidden.
        view.findViewById<TextView>(Id.cover_restart).setOnClickListener { v ->
            clearUserAnswer()
            firstQuestionPage()
            resetTimer()
            hideCover()
        }
    }

    override fun onShowAllQuestion() {
        // Stops the ticks so that no page change fires after the report opens.
        pauseTimer()
        startActivity(Intent(this, LevelReportActivity::class.java))
        finish()
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Shows how many pages remain: with 10 questions on index 3 it shows 7.
        toolbarTitleView?.text = "${getQuestionCount() - currentQuestionIndex}"
    }

    private var levelId: String = ""
    override fun loadData() {
        ExerciseActivity.title = intent.getStringExtra(ARG_TITLE) ?: ""
        ExerciseActivity.shareUrl = intent.getStringExtra(ARG_TITLE) ?: ""
        levelId = intent.getStringExtra(ARG_ID) ?: ""
        // A missing or blank id ends the activity before any request is made.
        if (levelId.isNullOrBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        ExerciseActivity.parentTitle = levelId
        // 加载题目
        ExerciseRepository.loadQuestions(levelId, { questions ->
            if (questions.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
            } else {
                // 不可答题
                questions.forEach {
                    it.isAnswerable = false
                }
                setQuestionList(questions)
                showAllQuestion()

                // The countdown and the start time begin only once the questions are shown, so the
                // submitted duration excludes loading.
                startTimer()
                startTime = System.currentTimeMillis()
            }
        }, {
            if (!isFinishing && !isDestroyed) {
                AppDialogUtils.show(this) {
                    finish()
                }
            }
        })
    }

    override fun onUserAnswered(index: Int) {
        var rightCount = 0
        // The step view counts right answers across all pages, not the number of pages answered.
        questionList().forEach { if (it.isAnswered() && it.isRight()) rightCount++ }
        toolbarStepView?.setStep(rightCount)
        // 延时进入下一题
        handler.sendMessageDelayed(handler.obtainMessage(MSG_NEXT_QUESTION, index, 0), 500)
    }

    override fun onPause() {
        super.onPause()
        if (!isFinishing) {
            // Reuses the pause button's listener, so leaving the screen stops the countdown and
            // shows the cover.
            pauseView?.callOnClick()
        }
    }

    override fun finish() {
        val useAnswers = ArrayList<ExerciseAnswer>()
        questionList().forEach { q ->
            q.answer?.apply { useAnswers.add(this) }
        }
        // Nothing is submitted when no question has an answer, for example when the user leaves
        // before answering.
        if (!useAnswers.isEmpty()) {
            endTime = System.currentTimeMillis()
            // Whole seconds since the questions loaded; for example, 95,400 ms gives 95.
            val time = (endTime - startTime) / 1000
            ExerciseRepository.submitAnswers(useAnswers, levelId, time.toInt()) {
            }
        }

        super.finish()
    }
}
