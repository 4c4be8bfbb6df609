/*
 * Plays level l111 through LevelActivity to check answering, the step icons, the pause cover, the
 * timer and the report that follows. It then checks the report's points by filling
 * ExerciseActivity's shared question list directly. The level screens read that list, so the last
 * test clears and refills it for each case before it starts LevelReportActivity.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ExerciseActivity
import com.jallevo.app.qqk.question.exercise.LevelActivity
import com.jallevo.app.qqk.question.exercise.LevelReportActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J16 levels and the points of the level report. */
@RunWith(RobolectricTestRunner::class)
class LevelTest {

    @get:Rule val server = TestServer()

    @Before fun login() { server.login() }

    /**
     * Counts the toolbar step icons whose drawable was created from the done sunbeam resource, one
     * for each question answered.
     */
    private fun steps(a: LevelActivity): Int {
        val row = a.requireViewById<LinearLayout>(R.id.toolbar_step)
        return (0 until row.childCount).count {
            shadowOf((row.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.ic_question_done_sunbeam
        }
    }

    @Test
    fun level_answersOnce_stepsOn_pauses_timesOut_andEndsInTheReport() {
        val controller = Robolectric.buildActivity(LevelActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), LevelActivity::class.java).putExtra("ARG_ID", "l111").putExtra("ARG_TITLE", "第一关")).setup()
        val a = controller.get()
        Ex.page(a)
        // The toolbar count starts at 3 and drops by one as each question ends, whether it was
        // answered or timed out.
        assertEquals("3", Ex.text(a.window.decorView, R.id.toolbar_count))
        Ex.answer(a, 0)
        Ex.answer(a, 1)
        // Answered once and kept (A is right): one step, no answer or parse shown in a level.
        assertEquals(1, steps(a))
        assertEquals(View.GONE, Ex.page(a).findViewById<View>(R.id.question_answer).visibility)
        Ex.settle(500)
        assertEquals("2", Ex.text(a.window.decorView, R.id.toolbar_count))
        // Leaving the app pauses: the cover shows and the clock stops; continue hides it.
        controller.pause()
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.exercise_cover).visibility)
        Ex.settle(60_000)
        assertEquals("2", Ex.text(a.window.decorView, R.id.toolbar_count))
        controller.resume()
        a.requireViewById<View>(R.id.cover_continue).performClick()
        assertEquals(View.GONE, a.requireViewById<View>(R.id.exercise_cover).visibility)
        // After continue, 41 s with no answer times the second question out and moves on to the
        // third.
        Ex.settle(41_000)
        assertEquals("1", Ex.text(a.window.decorView, R.id.toolbar_count))
        Ex.answer(a, 2)
        assertEquals(2, steps(a))
        Ex.settle(500)
        // Answering the last question opens LevelReportActivity within 500 ms and finishes the
        // level.
        assertEquals(LevelReportActivity::class.java.name, Ex.next()!!.component!!.className)
        assertTrue(a.isFinishing)
        // The submission runs beside later requests: ask until the server has the record.
        TestServer.waitFor {
            var titles: List<String>? = null
            ExerciseRepository.fetchHistoryRecords { list -> titles = list.map { it.title } }
            TestServer.waitFor { titles != null }
            titles == listOf("第一关")
        }
        val report = Ex.start(LevelReportActivity::class.java).window.decorView
        // Question 1 right, question 2 timed out and question 3 right give 2 right, 0 wrong, 1
        // empty and 0 points, since points start only at 9 right answers.
        assertEquals(listOf("答对：2", "答错：0", "未答：1", "得分：0"),
                listOf(R.id.report_right, R.id.report_wrong, R.id.report_empty, R.id.report_point).map { Ex.text(report, it) })
        // The report's button opens the parse of the questions just played.
        report.findViewById<View>(R.id.report_parse).performClick()
        val opened = Ex.next()!!
        assertEquals(ReportParseActivity::class.java.name, opened.component!!.className)
        val parse = Robolectric.buildActivity(ReportParseActivity::class.java, opened).setup().get()
        Ex.assertToolbar(parse, "1/3")
        assertEquals("正确答案：A    你的答案：A", Ex.text(Ex.page(parse), R.id.question_answer))
    }

    @Test
    fun pauseCover_restartClearsAndGoesBackToTheFirstQuestion() {
        val a = Ex.start(LevelActivity::class.java, "ARG_ID" to "l111")
        Ex.answer(a, 0)
        Ex.settle(500)
        a.requireViewById<View>(R.id.toolbar_pause).performClick()
        // Restart resets the count to 3, hides the cover and clears the answer already given; exit
        // on the cover finishes the screen.
        a.requireViewById<View>(R.id.cover_restart).performClick()
        Ex.settle(10)
        assertEquals("3", Ex.text(a.window.decorView, R.id.toolbar_count))
        assertEquals(View.GONE, a.requireViewById<View>(R.id.exercise_cover).visibility)
        assertEquals(false, ExerciseActivity.questionList()[0].isAnswered())
        a.requireViewById<View>(R.id.toolbar_pause).performClick()
        a.requireViewById<View>(R.id.cover_exit).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun level_withoutIdClosesWithItsToast_andAnEmptyLevelReturns160() {
        // Without ARG_ID the level finishes at once with its toast; an id with no questions
        // finishes with result code 160.
        val noId = Ex.start(LevelActivity::class.java)
        assertTrue(noId.isFinishing)
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast())
        val empty = Ex.start(LevelActivity::class.java, "ARG_ID" to "none")
        TestServer.waitFor { empty.isFinishing }
        assertEquals(160, shadowOf(empty).resultCode)
    }

    @Test
    fun levelReport_pointsStepAt9_12And15RightAnswers() {
        ExerciseActivity.isShowAllQuestion = true
        // Each pair maps right answers to expected points: 8 gives 0, 9 and 11 give 1, 12 gives 2
        // and 15 gives 3.
        listOf(8 to "0", 9 to "1", 11 to "1", 12 to "2", 15 to "3").forEach { (right, point) ->
            ExerciseActivity.clearAllQuestion()
            // Sixteen questions: the first `right` are answered A, question 15 is answered B and
            // the rest are blank; for right = 12 that is 12 right, 1 wrong and 3 empty, so empty
            // is 15 - right.
            ExerciseActivity.questionList().addAll((0 until 16).map { i ->
                ExerciseQuestionResponse().apply { id = "q$i"; rightAnswer = "A"; if (i < right) setUserAnswer("A") else if (i == 15) setUserAnswer("B") }
            })
            val report = Ex.start(LevelReportActivity::class.java).window.decorView
            assertEquals("得分：$point", Ex.text(report, R.id.report_point))
            assertEquals("未答：${15 - right}", Ex.text(report, R.id.report_empty))
        }
    }
}
