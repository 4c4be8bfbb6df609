/*
 * Checks the user centre, profile and profile edit screens against TestServer. It covers the
 * counts and name the centre loads, the screen each centre row starts, sharing, avatar upload, and
 * each profile field the user changes. Changes are compared both on screen and in the user fetched
 * back from the server. Helpers read plain texts and the value inside a profile row, fetch the
 * server's copy of the user, and confirm a date in the latest date picker. Server calls are
 * awaited with TestServer.waitFor, and started screens only get results through receiveResult.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.app.SettingActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.course.MyCourseActivity
import com.jallevo.app.qqk.network.ExerciseAnswer
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.jallevo.app.qqk.network.RegisterResponse
import com.jallevo.app.qqk.payment.GetDiamondActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.question.StudyRecordActivity
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** J11 to J13: the user centre, the profile and the profile edit screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserCenterTest {

    @get:Rule
    val server = TestServer()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The default intent names the class with no extras; a test passes its own to add extras.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Profile rows are included layouts, so the value is found inside the row by its shared id.
     */
    private fun Activity.row(id: Int) = requireViewById<View>(id).requireViewById<TextView>(R.id.item_row_value).text.toString()

    /**
     * Reads the user as TestServer holds it, to confirm a change reached the server and not only
     * the screen.
     */
    private fun serverUser(): RegisterResponse {
        var user: RegisterResponse? = null
        ProfileRepositoryImpl.fetchUserInfo { user = it }
        TestServer.waitFor { user != null }
        return user!!
    }

    private fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are zero-based as in the picker, so (1990, 4, 1) means 1 May 1990.
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted, such as a request or a toast.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun centreShowsCountsAndNameAndEachRowOpensItsScreen() {
        server.login(nickName = "小王")
        var submitted = false
        ExerciseRepository.submitAnswers(arrayListOf(ExerciseAnswer("q1", "A"), ExerciseAnswer("q2", "C")), "l111", 30) { submitted = true }
        TestServer.waitFor { submitted }
        val centre = start(UserCenterActivity::class.java)
        // Counts arrive asynchronously, so the test waits for the question count before reading
        // the rest.
        TestServer.waitFor { centre.text(R.id.user_question_count) == "2" }
        assertEquals("1", centre.text(R.id.user_day_count))
        assertEquals("1", centre.text(R.id.user_sunbeam_count))
        assertEquals("小王", centre.text(R.id.user_nick_name))
        assertEquals("0", centre.text(R.id.user_diamond_count))

        mapOf(R.id.user_doc to UserProfileActivity::class.java, R.id.user_exam to ExamGoalActivity::class.java,
                R.id.user_diamond to GetDiamondActivity::class.java, R.id.user_order to OrderListActivity::class.java,
                R.id.user_coupon to MyCourseActivity::class.java, R.id.user_report to StudyRecordActivity::class.java,
                R.id.toolbar_setting to SettingActivity::class.java).forEach { (id, screen) ->
            centre.requireViewById<View>(id).performClick()
            // nextStartedActivity also removes the recorded start, so each row's check sees only
            // its own tap.
            assertEquals(screen.name, shadowOf(centre).nextStartedActivity.component!!.className)
        }

        // The consult page address arrives with the public info; a tap before then opens nothing.
        TestServer.waitFor {
            // Each pass taps again, so the loop ends on the first tap after the address has
            // arrived.
            centre.requireViewById<View>(R.id.user_cs).performClick()
            shadowOf(centre).peekNextStartedActivity() != null
        }
        val web = shadowOf(centre).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra(WebActivity.KEY_URL)!!.endsWith("/consult.html?username=13912345678"))

        centre.requireViewById<View>(R.id.user_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Item 0 of the share dialog leads to a system chooser wrapping a send intent with the
        // share text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val chooser = shadowOf(centre).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(centre.getString(R.string.label_share_app_content)))

        centre.requireViewById<View>(R.id.toolbar_setting).performClick()
        // An OK from settings makes the centre finish with OK, passing the result on.
        shadowOf(centre).receiveResult(Intent(centre, SettingActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(centre.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(centre).resultCode)

        // With the backend stopped, the public info never arrives, so the consult tap must start
        // nothing.
        server.backend.stop()
        val offline = start(UserCenterActivity::class.java)
        // Clears starts recorded earlier so the null check below sees only this tap.
        shadowOf(offline).clearNextStartedActivities()
        offline.requireViewById<View>(R.id.user_cs).performClick()
        assertNull(shadowOf(offline).nextStartedActivity)
    }

    @Test
    fun pickedAvatarIsUploadedAndShownFromTheServer() {
        server.login()
        val centre = start(UserCenterActivity::class.java)
        val avatar = centre.requireViewById<ImageView>(R.id.user_avatar)
        avatar.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(centre).nextStartedActivityForResult.intent
        // The avatar tap asks for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)

        val file = File(app.cacheDir, "avatar.png")
        // An 8 by 8 PNG written to the cache directory is returned as the picked file.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // First the server must hold an avatar path; then the local user and the image view must
        // both pick it up.
        TestServer.waitFor { serverUser().avatarUrl.contains("/avatar/") }
        TestServer.waitFor { UserManager.avatarUrl.contains("/avatar/") && avatar.drawable is BitmapDrawable }
    }

    @Test
    fun profileShowsEveryFieldAndSavesEachChange() {
        var user: RegisterResponse? = null
        // Logs in through the repository and saves the answer locally, so the profile shows the
        // full user the server returned.
        ProfileRepositoryImpl.login("13800000000", "123456", "", { user = it })
        TestServer.waitFor { user != null }
        UserManager.saveUserInfo(user!!)
        val profile = start(UserProfileActivity::class.java)
        // Formatted with the default zone and locale, so the expected text follows the machine
        // running the test.
        val birthday = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(725817600000L))
        assertEquals(listOf("示例考生", "男", birthday, "医院医生", "本科", "中医学", "2015"),
                listOf(R.id.profile_nick_name, R.id.profile_gender, R.id.profile_birthday, R.id.profile_job,
                        R.id.profile_education, R.id.profile_major, R.id.profile_graduate_year).map { profile.row(it) })
        assertEquals("已完善 3/5 项", profile.text(R.id.additional_count))

        profile.requireViewById<View>(R.id.profile_gender).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Item 1 is the second gender choice; the server stores it as 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        TestServer.waitFor { profile.row(R.id.profile_gender) == "女" }
        assertEquals("2", serverUser().gender)
        // A saved change sets RESULT_OK for the screen that opened the profile.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)

        profile.requireViewById<View>(R.id.profile_birthday).performClick()
        // The first of January of next year lies in the future and is refused with a toast.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1)
        assertEquals("出生日期不得超过当前时间", ShadowToast.getTextOfLatestToast())
        profile.requireViewById<View>(R.id.profile_birthday).performClick()
        pickDate(1990, 4, 1)
        TestServer.waitFor { profile.row(R.id.profile_birthday) == "1990-05-01" }
        // The server keeps the birthday as whole seconds since the epoch in text form: the date's
        // milliseconds divided by 1000.
        val seconds = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("1990-05-01")!!.time / 1000
        assertEquals(seconds.toString(), serverUser().birthday)

        profile.requireViewById<View>(R.id.profile_graduate_year).performClick()
        pickDate(2012, 6, 1)
        // Only the year of the picked date is shown and saved.
        TestServer.waitFor { profile.row(R.id.profile_graduate_year) == "2012" }
        assertEquals("2012", serverUser().graduateYear)

        profile.requireViewById<View>(R.id.profile_major).performClick()
        // Major opens the edit screen for result, with the field type and the current value.
        val edit = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(UserProfileEditActivity.TYPE_MAJOR, edit.getStringExtra(UserProfileEditActivity.KEY_TYPE))
        assertEquals("中医学", edit.getStringExtra(UserProfileEditActivity.KEY_OLD_CONTENT))
        // The edit screen is not run here: the new value goes into UserManager directly, and the
        // profile shows it once the OK result arrives.
        UserManager.setMajor("针灸推拿学")
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null)
        assertEquals("针灸推拿学", profile.row(R.id.profile_major))
    }

    @Test
    fun profileEditRefusesBadInputSavesAndShowsTheServersMessage() {
        // Without the type extras, the edit screen shows an error toast and finishes at once.
        val missing = start(UserProfileEditActivity::class.java)
        assertEquals("参数错误，请返回重试", ShadowToast.getTextOfLatestToast())
        assertTrue(missing.isFinishing)

        server.login()
        val edit = fun(type: String) = start(UserProfileEditActivity::class.java, Intent(app, UserProfileEditActivity::class.java)
                .putExtra(UserProfileEditActivity.KEY_TYPE, type).putExtra(UserProfileEditActivity.KEY_OLD_CONTENT, "旧的"))
        val save = fun(screen: Activity, text: String) {
            screen.requireViewById<EditText>(R.id.edit_content).setText(text)
            screen.requireViewById<View>(R.id.tv_right).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val nick = edit(UserProfileEditActivity.TYPE_NICK_NAME)
        assertEquals("旧的", nick.text(R.id.edit_content))
        // Input is trimmed, so blank text is refused as empty. Thirty-one characters between
        // spaces still count as 31, one over the limit of 30.
        save(nick, "   ")
        assertEquals(nick.getString(R.string.label_input_empty), ShadowToast.getTextOfLatestToast())
        save(nick, " " + "名".repeat(31) + " ")
        assertEquals("昵称不能超过30个字符", ShadowToast.getTextOfLatestToast())
        val major = edit(UserProfileEditActivity.TYPE_MAJOR)
        // 61 characters, one over the limit of 60 for a major.
        save(major, "专".repeat(61))
        assertEquals("专业不能超过60个字符", ShadowToast.getTextOfLatestToast())

        // Exactly 30 characters pass; the nickname screen, reused after its refused saves, now
        // finishes with OK.
        save(nick, "名".repeat(30))
        TestServer.waitFor { nick.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(nick).resultCode)
        assertEquals("名".repeat(30), UserManager.getNickName())
        assertEquals("名".repeat(30), serverUser().nickName)

        // After a local logout, the save is refused with a login toast and the screen stays open.
        UserManager.logout()
        save(major, "中药学")
        TestServer.waitFor { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertFalse(major.isFinishing)
    }
}
