/*
 * Covers the chapter tree screens, chapter practice, the fast-practice countdown and the error
 * book, each run against the test server after the login in @Before. Answers are put on the server
 * with Ex.submit before a screen opens, so trees and counts reflect them. Trees are read with
 * Ex.tree and opened row by row with Ex.tap, and started screens are checked through the recorded
 * intents. Where the app submits in the background, the test polls the server instead of waiting
 * on the screen.
 */
package com.jallevo.app.qqk.question

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.question.ExerciseChapterActivity.Companion.CHAPTER_COMM
import com.jallevo.app.qqk.question.ExerciseChapterActivity.Companion.CHAPTER_HOT_SITE
import com.jallevo.app.qqk.question.ExerciseChapterActivity.Companion.CHAPTER_TYPE
import com.jallevo.app.qqk.question.exercise.ChapterActivity
import com.jallevo.app.qqk.question.exercise.FastActivity
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.jallevo.app.qqk.question.vip.VipErrorActivity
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
import org.robolectric.shadows.ShadowAlertDialog

/** J14 chapter practice, J15 fast practice, J19 the VIP error book. */
@RunWith(RobolectricTestRunner::class)
class ChapterPracticeTest {

    @get:Rule val server = TestServer()

    @Before fun login() { server.login() }

    @Test
    fun chapterTree_leafOpensChapterActivity_andItsEmptyResultShowsTheNotice() {
        val activity = Ex.start(ExerciseChapterActivity::class.java, CHAPTER_TYPE to CHAPTER_COMM)
        val tree = Ex.tree(activity.requireViewById(R.id.exercise_frame))
        assertEquals("章节练习", Ex.toolbar(activity))
        assertEquals("共20题", activity.requireViewById<TextView>(R.id.exercise_question_count).text.toString())
        // Three top-level rows; tapping row 0 and then row 1 expands two levels, which gives the
        // five titles below.
        assertEquals(3, tree.childCount)
        Ex.tap(tree, 0, 1)
        assertEquals(listOf("中医基础理论", "阴阳五行", "第一关", "第二关", "藏象学说"), (0..4).map { Ex.title(tree, it) })
        Ex.tap(tree, 2)
        // The leaf is opened for a result, so the test hands back result code 160 itself, and the
        // tree screen must answer with its notice dialog.
        val intent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChapterActivity::class.java.name, intent.intent.component!!.className)
        assertEquals(listOf("l111", "第一关", "阴阳五行", "1", "3"),
                listOf("ARG_ID", "ARG_TITLE", "ARG_PARENT_TITLE", "ARG_TYPE", "ARG_TOTAL_COUNT").map { intent.intent.getStringExtra(it) })
        shadowOf(activity).receiveResult(intent.intent, 160, null)
        assertEquals("本章节暂无练习题", Ex.dialogMessage())
    }

    @Test
    fun hotSiteTree_totalsErrors_andTheIconOpensTheErrorBook() {
        // Two submitted answers on level l511; the hot-site tree then counts one question in
        // total.
        Ex.submit("l511", "q2" to "A", "q6" to "B")
        val activity = Ex.start(ExerciseChapterActivity::class.java, CHAPTER_TYPE to CHAPTER_HOT_SITE)
        Ex.tree(activity.requireViewById(R.id.exercise_frame))
        assertEquals("易考易错题", Ex.toolbar(activity))
        assertEquals("共1题", activity.requireViewById<TextView>(R.id.exercise_question_count).text.toString())
        activity.requireViewById<ImageView>(R.id.iv_right).performClick()
        assertEquals(VipErrorActivity::class.java.name, Ex.next()!!.component!!.className)
    }

    @Test
    fun failedFetch_showsTheDialogAndCloses() {
        // With the backend stopped the chapter fetch fails, and dismissing the dialog it shows
        // must finish the screen.
        server.backend.stop()
        val activity = Ex.start(ExerciseChapterActivity::class.java, CHAPTER_TYPE to CHAPTER_COMM)
        TestServer.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        Ex.settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chapterActivity_practisesAndSubmits_anEmptyChapterReturns160() {
        val activity = Ex.start(ChapterActivity::class.java, "ARG_ID" to "l112", "ARG_TITLE" to "第二关")
        // Taps option D on the first question of l112; in chapter practice the parse shows at
        // once.
        Ex.answer(activity, 3)
        val page = Ex.page(activity)
        Ex.assertToolbar(activity, "1/2")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.question_parse).visibility)
        activity.finish()
        // The submission runs beside later requests: ask until the server counts the answer.
        TestServer.waitFor {
            var done = ""
            // The path goes to the first root, its first child, then that child's second child,
            // the 第二关 row that ChapterActivity opened as l112; the inner wait holds for the
            // callback, the outer one repeats the fetch until the count reads "1".
            com.jallevo.app.qqk.network.ExerciseRepository.fetchChapters("1", { done = it[0].children()!![0].children()!![1].doneCount })
            TestServer.waitFor { done.isNotEmpty() }
            done == "1"
        }

        // An id with no questions makes ChapterActivity finish with result code 160.
        val empty = Ex.start(ChapterActivity::class.java, "ARG_ID" to "none")
        TestServer.waitFor { empty.isFinishing }
        assertEquals(160, shadowOf(empty).resultCode)
    }

    @Test
    fun fastPractice_countsDownThenOpensFastActivity() {
        val activity = Ex.start(com.jallevo.app.qqk.question.ExerciseFastActivity::class.java)
        activity.requireViewById<View>(R.id.fast_start).performClick()
        Ex.settle(10)
        // The countdown shows 3 right after the tap and 2 one second later.
        assertEquals("3", activity.requireViewById<TextView>(R.id.fast_count).text.toString())
        Ex.settle(1000)
        assertEquals("2", activity.requireViewById<TextView>(R.id.fast_count).text.toString())
        // After the second tap nothing opens within 3000 ms, and exactly one FastActivity opens
        // within the next 600 ms, after which the countdown screen is finishing.
        activity.requireViewById<View>(R.id.fast_start).performClick()
        Ex.settle(3000)
        assertEquals(null, Ex.next())
        Ex.settle(600)
        assertEquals(FastActivity::class.java.name, Ex.next()!!.component!!.className)
        assertEquals(null, Ex.next())
        assertTrue(activity.isFinishing)
        // leaving before the countdown ends opens nothing
        val left = Robolectric.buildActivity(ExerciseFastActivity::class.java).setup()
        left.get().requireViewById<View>(R.id.fast_start).performClick()
        left.pause().stop().destroy()
        Ex.settle(4000)
        assertEquals(null, Ex.next())
        val fast = Ex.start(FastActivity::class.java)
        Ex.page(fast)
        Ex.assertToolbar(fast, "1/5")
    }

    @Test
    fun errorBook_showsTheWrongAnswersTree_andALeafOpensTheErrorParse() {
        Ex.submit("l111", "q1" to "A", "q2" to "A")
        val activity = Ex.start(VipErrorActivity::class.java)
        val tree = Ex.tree(activity.requireViewById(R.id.fl_container))
        assertEquals("错题本", Ex.toolbar(activity))
        assertEquals(1, tree.childCount)
        // Two answers on l111 with one of them wrong give a single root row whose count reads 1/8.
        assertEquals("1/8", Ex.text(tree.getChildAt(0), R.id.item_count))
        Ex.tap(tree, 0, 1)
        assertEquals("第一关", Ex.title(tree, 2))
        tree.getChildAt(2).performClick()
        val intent = Ex.next()!!
        assertEquals(ReportParseActivity::class.java.name, intent.component!!.className)
        assertEquals(ReportParseActivity.QUESTION_ERROR_PARSE, intent.getIntExtra(ReportParseActivity.QUESTION_TYPE, 0))
        assertEquals("l111", intent.getStringExtra(ReportParseActivity.PAPER_ID))
        // Recreating VipErrorActivity must leave a single ExerciseCenterFragment, not a restored
        // one plus a newly added one.
        val recreated = Robolectric.buildActivity(VipErrorActivity::class.java).setup().recreate().get()
        assertEquals(1, recreated.supportFragmentManager.fragments.filterIsInstance<ExerciseCenterFragment>().size)
    }
}
