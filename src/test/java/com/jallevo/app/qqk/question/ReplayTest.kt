/*
 * Checks replaying a level from the study record, the report-parse modes and the answer card.
 * Every test starts logged in with level l111 submitted, q1 and q2 both answered A, which leaves
 * one history record with q1 right and q2 wrong. historyId and serverCollected read that record
 * back through ExerciseRepository, waiting on their callbacks. click settles the looper after each
 * tap, so fragment and pager changes are in place before the next check.
 */
package com.jallevo.app.qqk.question

import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ExerciseActivity
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J17 history replay (from the study record), J18 report parse, and the answer card. */
@RunWith(RobolectricTestRunner::class)
class ReplayTest {

    @get:Rule val server = TestServer()

    @Before fun login() {
        server.login()
        Ex.submit("l111", "q1" to "A", "q2" to "A")
    }

    private fun replay(): HistoryRecordActivity =
            Ex.start(HistoryRecordActivity::class.java, HistoryRecordActivity.ARG_HISTORY_ID to historyId()).also { Ex.page(it) }

    private fun historyId(): String {
        var id: String? = null
        ExerciseRepository.fetchHistoryRecords { id = it[0].id }
        TestServer.waitFor { id != null }
        return id!!
    }

    private fun serverCollected(): Boolean {
        var collected: Boolean? = null
        // Loads the history's questions and returns whether the first one, q1, is collected on the
        // server.
        ExerciseRepository.load(historyId()) { collected = it[0].isCollected }
        TestServer.waitFor { collected != null }
        return collected!!
    }

    private fun click(a: FragmentActivity, id: Int) { a.requireViewById<View>(id).performClick(); Ex.settle() }

    private fun card(a: FragmentActivity): View {
        click(a, R.id.bottom_answer_card)
        // The answer card is a fragment found by the tag AnswerCardFragment once click has let it
        // commit.
        return a.supportFragmentManager.findFragmentByTag("AnswerCardFragment").view!!
    }

    @Test
    fun studyRecord_opensTheReplay_withCollectShareCorrectionAndAnswerCard() {
        val records = Ex.tree(Ex.start(StudyRecordActivity::class.java).window.decorView)
        assertEquals("第一关", Ex.text(records.getChildAt(0), R.id.record_title))
        records.getChildAt(0).performClick()
        val a = Robolectric.buildActivity(HistoryRecordActivity::class.java, Ex.next()).setup().get()
        Ex.page(a)
        Ex.assertToolbar(a, "1/2")
        assertEquals(View.VISIBLE, Ex.page(a).findViewById<View>(R.id.question_parse).visibility)

        // The collect request runs beside later requests: ask until the server has it.
        click(a, R.id.bottom_collect)
        TestServer.waitFor { serverCollected() }
        assertEquals(R.drawable.ic_collect_check,
                shadowOf(a.requireViewById<TextView>(R.id.bottom_collect).compoundDrawables[1]).createdFromResId)
        // A second tap uncollects; the wait below holds until the server reports the question as
        // not collected.
        click(a, R.id.bottom_collect)
        TestServer.waitFor { !serverCollected() }

        click(a, R.id.bottom_correction)
        // The correction screen receives the id of the question shown, q1.
        assertEquals("q1", Ex.next()!!.getStringExtra("ARG_QUESTION_ID"))

        // Sharing needs ExerciseActivity.shareUrl to have arrived; the dialog's KEY_URL then ends
        // in a path that contains the question id.
        TestServer.waitFor { ExerciseActivity.shareUrl != null }
        click(a, R.id.toolbar_more)
        val url = a.supportFragmentManager.findFragmentByTag("ShareListDialogFragment").arguments.getString("KEY_URL")!!
        assertTrue(url, url.endsWith("/share/q1/qq1.html"))

        val grid = card(a).findViewById<GridLayout>(R.id.answer_card_grid)
        // Cells are coloured by result in question order, q1 right and q2 wrong; tapping cell 1
        // moves the pager to 2/2.
        assertEquals(listOf(R.color.colorAnswerRight, R.color.colorAnswerWrong).map { a.getColor(it) },
                (0 until grid.childCount).map { (grid.getChildAt(it).background as ColorDrawable).color })
        grid.getChildAt(1).performClick()
        Ex.settle()
        Ex.assertToolbar(a, "2/2")
    }

    @Test
    fun errorsToggle_switchesListLabelAndIcon_andWithoutWrongAnswersOnlyTheTipShows() {
        val a = replay()
        val parse = a.requireViewById<TextView>(R.id.bottom_parse)
        // The toggle keeps only wrong answers: one page, q2, whose title holds the checked text,
        // while the label and icon switch to view-all; a second tap restores both questions.
        click(a, R.id.bottom_parse)
        Ex.assertToolbar(a, "1/1")
        assertEquals("查看全部", parse.text.toString())
        assertEquals(R.drawable.ic_view_all, shadowOf(parse.compoundDrawables[1]).createdFromResId)
        assertTrue(Ex.text(Ex.page(a), R.id.question_title).contains("寒者热之"))
        click(a, R.id.bottom_parse)
        Ex.assertToolbar(a, "1/2")
        assertEquals("只看错题", parse.text.toString())

        // After the card's clear removes the answers there are no wrong answers, so the toggle
        // only toasts and the pager keeps both questions.
        card(a).findViewById<View>(R.id.answer_card_clear).performClick()
        Ex.settle()
        click(a, R.id.bottom_parse)
        assertEquals("没有错题", ShadowToast.getTextOfLatestToast())
        Ex.assertToolbar(a, "1/2")
    }

    @Test
    fun replay_blankIdCloses_andAnEmptyHistoryReturns160() {
        // Without ARG_HISTORY_ID the screen finishes at once; an id with no record finishes with
        // result code 160.
        assertTrue(Ex.start(HistoryRecordActivity::class.java).isFinishing)
        val empty = Ex.start(HistoryRecordActivity::class.java, HistoryRecordActivity.ARG_HISTORY_ID to "none")
        TestServer.waitFor { empty.isFinishing }
        assertEquals(160, shadowOf(empty).resultCode)
    }

    @Test
    fun reportParse_errorModeOpensOnTheWrongAnswers_fastModeOnAll_parseModeOnTheGivenList() {
        val errors = Ex.start(ReportParseActivity::class.java, ReportParseActivity.QUESTION_TYPE to 16, ReportParseActivity.PAPER_ID to "l111")
        val page = Ex.page(errors)
        // q2 was answered wrong and q3 not at all: a chapter's paper holds only the answered questions.
        Ex.assertToolbar(errors, "1/1")
        assertEquals("查看全部", Ex.text(errors.window.decorView, R.id.bottom_parse))
        assertEquals("正确答案：B    你的答案：A", Ex.text(page, R.id.question_answer))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.question_parse).visibility)

        val fast = Ex.start(ReportParseActivity::class.java, ReportParseActivity.QUESTION_TYPE to 15, ReportParseActivity.PAPER_ID to "p1")
        Ex.page(fast)
        Ex.assertToolbar(fast, "1/8")
        // Mode 15 on paper p1 shows eight questions, and a ReportParseActivity started with no
        // extras shows the same count.
        Ex.assertToolbar(Ex.start(ReportParseActivity::class.java).also { Ex.page(it) }, "1/8")

        // Both answers on l112 are right, so error mode on it has nothing to show and toasts
        // instead.
        Ex.submit("l112", "q4" to "D", "q5" to "C")
        Ex.start(ReportParseActivity::class.java, ReportParseActivity.QUESTION_TYPE to 16, ReportParseActivity.PAPER_ID to "l112")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "没有错题" }
    }
}
