/*
 * Walks from MyCourseActivity to PackageListActivity to PackageDetailActivity against TestServer's
 * backend. It checks the extras passed at each step and the row texts. A second test checks that
 * an id with no packages shows the empty view. Lists load on a background thread, so the tests
 * wait with TestServer.waitFor before reading rows.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.TestServer
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageListActivityTest {

    @get:Rule val server = TestServer()

    @Test
    fun myCourseOpensItsPackagesAndARowOpensTheDetail() {
        // Registers and stores a user before MyCourseActivity loads its course list from the
        // server.
        server.login()
        val courses = Robolectric.buildActivity(MyCourseActivity::class.java).setup().get()
        val courseList = courses.requireViewById<RecyclerView>(R.id.my_course_list)
        // Waiting until position 1 is bound means the answer has arrived and at least two rows
        // exist.
        TestServer.waitFor { courseList.findViewHolderForAdapterPosition(1) != null }
        // Reads payUpdateTime from the adapter's first item so the check can compare it with the
        // forwarded extra.
        val product = (courseList.adapter as MyCourseActivity.MyCourseAdapter).data[0]
        courseList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(courses).nextStartedActivity
        assertEquals(PackageListActivity::class.java.name, intent.component!!.className)
        // Each key is mapped to its extra in order, so the list compares title, product_id and
        // pay_updatetime together.
        assertEquals(listOf("中医执业医师全程班", "pr1", product.payUpdateTime),
                listOf("title", "product_id", "pay_updatetime").map { intent.getStringExtra(it) })

        // The forwarded intent is passed straight in, so the package screen gets exactly the
        // extras MyCourseActivity set.
        val packages = Robolectric.buildActivity(PackageListActivity::class.java, intent).setup().get()
        assertEquals("中医执业医师全程班", packages.requireViewById<TextView>(R.id.toolbar_title).text.toString())
        val rows = packages.requireViewById<RecyclerView>(R.id.recy_list)
        // Waits until three rows are bound before reading the first one.
        TestServer.waitFor { rows.findViewHolderForAdapterPosition(2) != null }
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        fun text(id: Int) = first.requireViewById<TextView>(id).text.toString()
        assertEquals("基础精讲", text(R.id.tv_package_title))
        assertEquals("授课周期：2019.01.01-2019.05.01共(24)课时", text(R.id.tv_date))
        // The remaining time depends on the current clock, so it is matched by pattern, and the
        // text itself serves as the failure message.
        assertTrue(text(R.id.tv_time), Regex("有效期剩余：\\d+天\\d+小时").matches(text(R.id.tv_time)))

        first.performClick()
        val detail = shadowOf(packages).nextStartedActivity
        assertEquals(PackageDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen receives the same product_id, pr1.
        assertEquals("pr1", detail.getStringExtra("product_id"))
    }

    @Test
    fun noPackagesShowsTheEmptyView() {
        server.login()
        // The product_id "none" is expected to return no packages from the server data.
        val intent = Intent().putExtra("title", "").putExtra("product_id", "none").putExtra("pay_updatetime", "0")
        val packages = Robolectric.buildActivity(PackageListActivity::class.java, intent).setup().get()
        val rows = packages.requireViewById<RecyclerView>(R.id.recy_list)
        // A single child means the list shows only its empty view.
        TestServer.waitFor { rows.childCount == 1 }
        val shown = ArrayList<View>()
        // Searches that child for label_empty_data and expects exactly one match.
        rows.getChildAt(0).findViewsWithText(shown, packages.getString(R.string.label_empty_data), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }
}
