/*
 * Tests the exam list screen under Robolectric with the test server rule. It waits for a first
 * page of ten exams, checks the text and coloured spans of several rows, and clicks a row to check
 * the sign-up intent. Binding the last row is what asks for the next page, so the test scrolls to
 * it for each page. A stop and restart checks that the list loads again from page 1 and pages
 * until an empty page ends it.
 */
package com.jallevo.app.qqk.welfare

import android.graphics.Color
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.TestServer
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ExamActivityTest {

    @get:Rule val server = TestServer()

    @Test
    fun mockExamsPageShowLabelsAndOpenSignUp() {
        val controller = Robolectric.buildActivity(ExamActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.requireViewById<RecyclerView>(R.id.exam_rcy)
        val adapter = list.adapter as ExamActivity.ExamSiteAdapter
        TestServer.waitFor { adapter.data.size == 10 }
        // RecyclerView lays out only rows near the visible area, so the row is scrolled to first,
        // and the test goes on once a holder exists for it.
        fun row(position: Int): View {
            list.scrollToPosition(position)
            TestServer.waitFor { list.findViewHolderForAdapterPosition(position) != null }
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        /** The label text, and the range and colour of its one coloured span. */
        fun label(row: View, id: Int): Triple<String, IntRange, Int> {
            val text = row.requireViewById<TextView>(id).text as Spanned
            // single() fails the test if the label has no coloured span or more than one.
            val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
            return Triple(text.toString(), text.getSpanStart(span) until text.getSpanEnd(span), span.foregroundColor)
        }
        val dark = Color.parseColor("#FF151515")
        val green = Color.parseColor("#00B956")

        val first = row(0)
        assertEquals("2019中医执业医师第1次全真模考", first.requireViewById<TextView>(R.id.title).text.toString())
        // The span starts after the five-character prefix ending in the full-width colon, so 5
        // until 27 covers the 22 characters of the date and time.
        assertEquals(Triple("模考时间：2019-03-03 09:00-11:30", 5 until 27, dark), label(first, R.id.tv_time))
        assertEquals(Triple("模考类型：套卷模考", 5 until 9, dark), label(first, R.id.tv_type))
        assertEquals(Triple("报名人数：317人", 5 until 8, green), label(first, R.id.tv_number))
        assertEquals(Triple("参与：1/3场", 3 until 4, green), label(first, R.id.tv_take))
        assertEquals("模考类型：专项模考", label(row(2), R.id.tv_type).first)
        assertEquals(Triple("参与：已报名", 3 until 6, green), label(row(3), R.id.tv_take))

        // Robolectric's shadow records the intent the activity started instead of launching it.
        row(0).performClick()
        val signUp = shadowOf(activity).nextStartedActivity
        assertEquals(ExamSignUpActivity::class.java.name, signUp.component!!.className)
        assertEquals("e1", signUp.getStringExtra("examId"))

        // page 2 (3 exams) is appended; the empty page 3 ends paging
        row(9)
        // Ten rows from page 1 plus three from page 2 give 13.
        TestServer.waitFor { adapter.data.size == 13 }
        // back from sign-up, the list loads again from page 1
        controller.pause().stop().restart().resume()
        // 10 rather than 23 shows that the reload replaced the rows instead of adding to them.
        TestServer.waitFor { adapter.data.size == 10 }
        row(9)
        TestServer.waitFor { adapter.data.size == 13 }
        row(12)
        // After the restart, pages 1 and 2 were loaded again, so binding row 12 as the last row
        // asks for page 3.
        TestServer.waitFor { ReflectionHelpers.getField<Int>(activity, "page") == 3 }
        TestServer.waitFor { !ReflectionHelpers.getField<Boolean>(adapter, "loading") } // page 3 has answered
        adapter.notifyItemChanged(12) // the last row bound again asks for no more pages
        // Running the main looper's queue lets any request posted by the rebind run before the
        // checks, so a further page would show as page 4.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, ReflectionHelpers.getField<Int>(activity, "page"))
        assertEquals(13, adapter.data.size)
    }
}
