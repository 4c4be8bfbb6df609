/*
 * Drives the login and exam screens against the TestServer rule to check the three ways a request
 * can end. In the failure case the server refuses the login and its message becomes a toast. In
 * the error case the backend is stopped, the call fails and the network-error toast shows. In the
 * success case a paged list grows page by page until an empty page turns load-more off. Each test
 * builds its activity with Robolectric and then waits on what the screen shows.
 */
package com.jallevo.app.qqk.network

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.welfare.ExamActivity
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The data layer's three answers (failure, error, success) as first-commit screens receive them. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    @get:Rule
    val server = TestServer()

    /**
     * Fills the phone number and password fields of a fresh LoginActivity and taps login; only the
     * password differs between tests, so it decides which answer comes back.
     */
    private fun login(password: String) {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.requireViewById<EditText>(R.id.login_phone_number).setText("13800000000")
        activity.requireViewById<EditText>(R.id.login_password).setText(password)
        activity.requireViewById<View>(R.id.login_action).performClick()
    }

    @Test
    fun serverFailureMessageReachesTheScreen() {
        login("wrong-password")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
    }

    @Test
    fun unreachableServerTakesTheErrorPath() {
        server.backend.stop()
        login("123456")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "网络异常" }
    }

    @Test
    fun pagedListStopsAtAnEmptyPage() {
        val activity = Robolectric.buildActivity(ExamActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.exam_rcy)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        // Reads BaseQuickAdapter's private loadMoreEnabled field by reflection, the only way here
        // to see that load-more was switched off; trace: 10 rows, scroll to 9 gives 13, scroll to
        // 12 fetches an empty page.
        val loadMoreEnabled = BaseQuickAdapter::class.java.getDeclaredField("loadMoreEnabled").apply { isAccessible = true }
        TestServer.waitFor { adapter.data.size == 10 }
        list.scrollToPosition(9)
        TestServer.waitFor { adapter.data.size == 13 }
        list.scrollToPosition(12)
        // Page 3 is empty: the list ends there and asks for no more.
        TestServer.waitFor { !loadMoreEnabled.getBoolean(adapter) }
        assertEquals(13, adapter.data.size)
    }
}
