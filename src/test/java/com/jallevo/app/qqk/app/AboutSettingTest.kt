/*
 * Covers AboutActivity's name line and the extra build line that appears on its ninth click. Also
 * covers SettingActivity opening About and, after server.login(), logging out with RESULT_OK.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J5 and the settings screen the user centre opens. */
@RunWith(RobolectricTestRunner::class)
class AboutSettingTest {

    @get:Rule
    val server = TestServer()

    @Test
    fun aboutShowsNameAndVersionAndTheNinthTapAddsTheBuildLine() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val name = about.requireViewById<TextView>(R.id.about_name)
        // The expected text is the app name directly followed by "V1.1".
        val version = about.getString(R.string.app_name) + "V1.1"
        assertEquals(version, name.text.toString())
        // Eight clicks leave the text unchanged. The ninth appends the build line, and after that
        // the listener is gone, so later taps do nothing.
        repeat(8) { name.performClick() }
        assertEquals(version, name.text.toString())
        name.performClick()
        assertEquals("$version\nbuild release QQKChDoctorAliwxpayXiaomi 37", name.text.toString())
        assertFalse(name.hasOnClickListeners())
    }

    @Test
    fun settingOpensAboutAndLogoutClearsTheLogin() {
        // Logging in first gives the logout something to clear.
        server.login()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.requireViewById<View>(R.id.setting_about).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
        setting.requireViewById<View>(R.id.setting_logout).performClick()
        assertFalse(UserManager.isLoggedIn())
        // After logout the user id reads as an empty string, not null.
        assertEquals("", UserManager.getUserId())
        // EntryActivityTest shows MainActivity turning this RESULT_OK into a return to
        // EntryActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        assertTrue(setting.isFinishing)
    }
}
