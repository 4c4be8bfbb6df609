/*
 * Checks the VIP paper list of one course against TestServer after login. It covers the header,
 * each paper's title, error and people counts, and its circular progress. It then checks that a
 * finished paper opens its knowledge report and another paper opens its question pages.
 * Robolectric only records started activities, so each next screen is built by hand from the
 * captured intent.
 */
package com.jallevo.app.qqk.question

import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.question.vip.VipExamPageActivity
import com.jallevo.app.qqk.view.CircleProgressView
import com.jallevo.app.qqk.welfare.ExamReportActivity
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J20 VIP papers: the list with progress, a finished paper's knowledge report, another paper's questions. */
@RunWith(RobolectricTestRunner::class)
class VipExamTest {

    @get:Rule val server = TestServer()

    @Test
    fun papers_showProgress_finishedOpensTheReport_otherOpensThePaper() {
        server.login()
        Ex.submit("p3", "q3" to "C", "q8" to "B", "q11" to "B", "q16" to "B", "q1" to "A", "q2" to "A")
        val a = Ex.start(VipExamActivity::class.java, VipExamActivity.COURSE_ID to "vip1")
        val list = Ex.tree(a.window.decorView)
        assertEquals("中医执业医师VIP押题班 · 共3套模拟卷", Ex.text(a.window.decorView, R.id.tv_title_info))
        assertEquals(3, list.childCount)
        // Row 2 is the third paper, the only one whose progress below reaches 100.
        val finished = list.getChildAt(2)
        assertEquals(listOf("中医执业医师模拟卷（三）", "易错题：1", "65人已做题"),
                listOf(R.id.tv_title, R.id.tv_error_num, R.id.tv_people_num).map { Ex.text(finished, it) })
        assertEquals(listOf(12, 12, 100), (0..2).map { list.getChildAt(it).findViewById<CircleProgressView>(R.id.probar).progress })

        finished.performClick()
        val reportIntent = Ex.next()!!
        assertEquals(ExamReportActivity::class.java.name, reportIntent.component!!.className)
        // The report is keyed by p3, the same id passed in the first call of the test.
        assertEquals("p3", reportIntent.getStringExtra("paper_relation_id"))
        val report = Robolectric.buildActivity(ExamReportActivity::class.java, reportIntent).setup().get()
        val tree = Ex.tree(report.window.decorView)
        assertEquals("中医基础理论(答对3/4)", Ex.text(tree.getChildAt(0), R.id.tv_title))
        // Row 0 is tapped open so that row 1 is its first child.
        Ex.tap(tree, 0)
        assertEquals(listOf("阴阳五行", "共3题", "做对2题"),
                listOf(R.id.tv_title, R.id.tv_all_score, R.id.tv_score).map { Ex.text(tree.getChildAt(1), it) })

        list.getChildAt(0).performClick()
        val paperIntent = Ex.next()!!
        // The first paper is opened with PAPER_ID p1, a different extra key than the report uses.
        assertEquals("p1", paperIntent.getStringExtra("PAPER_ID"))
        val paper = Robolectric.buildActivity(VipExamPageActivity::class.java, paperIntent).setup().get()
        Ex.page(paper)
        Ex.assertToolbar(paper, "1/8")
    }
}
