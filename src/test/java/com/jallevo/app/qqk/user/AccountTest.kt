/*
 * Drives the login, register, register info, forgotten-password and exam-goal screens through
 * Robolectric against TestServer, checking toasts, started intents, results and the saved user.
 * Taps go through tap, which clicks, moves the test clock past the click throttle window and idles
 * the main looper. This way consecutive taps each count and posted work has run. Server calls run
 * asynchronously and are awaited with TestServer.waitFor. Started activities are only recorded, so
 * chained screens are built from the captured intents and their results are delivered back with
 * receiveResult.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.jallevo.app.qqk.network.RegisterResponse
import com.qqk.chdoctor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

/** J6 to J10: login, register, register info, forgotten password and exam goal against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @get:Rule
    val server = TestServer()

    /** The clock of RxView's throttleFirst: a tap moves it 3 s on, so each tap counts. */
    private val clock = TestScheduler()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun hooks() {
        // Installed before each test so every use of the computation scheduler, including the
        // throttle, reads the test clock, which moves only when a test advances it.
        RxJavaHooks.setOnComputationScheduler { clock }
    }

    @After
    fun reset() {
        // Restores the default schedulers so the hook does not carry into other tests.
        RxJavaHooks.reset()
    }

    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, cls)
        // Only Int and String extras are supported; any other value fails the cast to String.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) {
        requireViewById<View>(id).performClick()
        // Three seconds is past the throttle window, so the next tap is not dropped as a repeat.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        // Runs the work the click posted to the main looper, so toasts and dialogs exist when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Sends a code and then checks it with the code TestServer last issued for that phone, before
     * the info screen is opened for it.
     */
    private fun verifyPhone(phone: String) {
        var done = false
        ProfileRepositoryImpl.sendVerifyCode(phone, { done = true })
        TestServer.waitFor { done }
        // Reset so the second wait does not pass at once on the first call's flag.
        done = false
        ProfileRepositoryImpl.checkVerifyCode(phone, server.backend.lastCode(phone), { done = true })
        TestServer.waitFor { done }
    }

    /**
     * Returns "ok" on success or the server's message on failure; an empty failure message would
     * never satisfy the wait.
     */
    private fun login(phone: String, password: String): String {
        var answer = ""
        ProfileRepositoryImpl.login(phone, password, "", { answer = "ok" }, { _, msg -> answer = msg })
        TestServer.waitFor { answer.isNotEmpty() }
        return answer
    }

    @Test
    fun loginChecksInOrderAndCountsTapsWithinTwoSecondsOnce() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the network can be restored after the offline check.
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        val login = start(LoginActivity::class.java)
        // With no active network, the network check comes first, before the phone and password
        // checks.
        login.tap(R.id.login_action)
        assertEquals("请检查网络状况", toast())
        shadowOf(manager).setActiveNetworkInfo(network)
        login.tap(R.id.login_action)
        assertEquals(login.getString(R.string.label_input_phone_number), toast())
        login.type(R.id.login_phone_number, "13800000000")
        login.tap(R.id.login_action)
        assertEquals(login.getString(R.string.label_input_password), toast())

        // The first raw click comes 3 s after the last tap's advance and passes the throttle. The
        // second comes 1.9 s later, inside the window, and is dropped, so only one more toast is
        // shown.
        val shown = ShadowToast.shownToastCount()
        login.requireViewById<View>(R.id.login_action).performClick()
        clock.advanceTimeBy(1900, TimeUnit.MILLISECONDS)
        login.requireViewById<View>(R.id.login_action).performClick()
        assertEquals(shown + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun loginSavesTheUserAndOpensGoalOrMain() {
        val user = server.login("13911112222")
        // Logs out locally so the login screen starts logged out, while the user from TestServer
        // is kept for comparison.
        UserManager.logout()
        // The first phone leads to the exam goal screen, the other straight to main.
        for ((phone, next) in listOf("13911112222" to ExamGoalActivity::class.java, "13800000000" to MainActivity::class.java)) {
            val login = start(LoginActivity::class.java)
            login.type(R.id.login_phone_number, phone)
            login.type(R.id.login_password, "123456")
            login.tap(R.id.login_action)
            // The request is asynchronous; the screen finishes only once the answer has been
            // handled.
            TestServer.waitFor { login.isFinishing }
            val intent = shadowOf(login).nextStartedActivity
            assertEquals(next.name, intent.component!!.className)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
            assertTrue(UserManager.isLoggedIn())
            assertEquals("8", UserManager.getDoctorType())
            assertEquals("qqk_" + UserManager.getUserId(), JPushInterface.lastAlias)
            assertEquals(setOf("release"), JPushInterface.lastTags)
            if (next == ExamGoalActivity::class.java) {
                // Only the first phone's user is compared with the user TestServer returned.
                assertEquals(user.userId, UserManager.getUserId())
                assertEquals(ExamGoalActivity.TARGET_MAIN, intent.getStringExtra(ExamGoalActivity.KEY_TARGET))
            }
        }
    }

    @Test
    fun registerChecksThePhoneCountsDownAndOpensRegisterInfo() {
        val phone = "13722223333"
        val register = start(RegisterActivity::class.java)
        // Seven digits fail the phone check before any code is sent, and the code field stays
        // disabled.
        register.type(R.id.register_phone_number, "1372222")
        register.tap(R.id.register_send_code)
        assertEquals(register.getString(R.string.label_error_phone_number_tip), toast())
        assertFalse(register.requireViewById<View>(R.id.register_verify_code).isEnabled)

        register.type(R.id.register_phone_number, phone)
        register.tap(R.id.register_send_code)
        TestServer.waitFor { toast() == "验证码已发送" }
        val send = register.requireViewById<Button>(R.id.register_send_code)
        assertFalse(send.isEnabled)
        assertTrue(send.text.endsWith("秒后重发"))
        // Idling 61 s runs the countdown to its end, which enables the button again and restores
        // its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        assertEquals(register.getString(R.string.label_send_code), send.text)

        val code = server.backend.lastCode(phone)
        // Picks a code that surely differs from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        register.type(R.id.register_verify_code, if (code == "000000") "111111" else "000000")
        register.tap(R.id.register_done)
        TestServer.waitFor { toast() == "验证码错误" }
        register.type(R.id.register_verify_code, code)
        register.tap(R.id.register_done)
        // A correct code opens the info screen for result, carrying the checked phone.
        TestServer.waitFor { shadowOf(register).peekNextStartedActivityForResult() != null }
        val info = shadowOf(register).nextStartedActivityForResult
        assertEquals(RegisterInfoActivity::class.java.name, info.intent.component!!.className)
        assertEquals(phone, info.intent.getStringExtra(RegisterInfoActivity.KEY_PHONE_NUMBER))

        register.requireViewById<View>(R.id.register_protocol_label).performClick()
        val web = shadowOf(register).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra(WebActivity.KEY_URL)!!.endsWith("/protocol.html"))

        // Delivers the info screen's OK by hand; the register screen then finishes with OK too.
        shadowOf(register).receiveResult(info.intent, Activity.RESULT_OK, null)
        assertTrue(register.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
    }

    @Test
    fun bindPhoneModeShowsItsTitleAndTheLoginLinkCloses() {
        // SOURCE_TYPE 1 is passed as an Int, which start keeps as an Int extra.
        val bind = start(RegisterActivity::class.java, RegisterActivity.SOURCE_TYPE to 1)
        assertEquals("绑定手机号", bind.requireViewById<TextView>(R.id.toolbar_title).text)
        assertEquals(View.GONE, bind.requireViewById<View>(R.id.register_protocol_label).visibility)
        // In bind mode this link closes the screen.
        bind.requireViewById<View>(R.id.register_protocol).performClick()
        assertTrue(bind.isFinishing)
    }

    @Test
    fun registerInfoRefusesEachBadInputThenRegisters() {
        val phone = "13733334444"
        verifyPhone(phone)
        val info = start(RegisterInfoActivity::class.java, RegisterInfoActivity.KEY_PHONE_NUMBER to phone)
        assertEquals(phone, info.requireViewById<TextView>(R.id.register_phone_number).text.toString())
        // Each case is refused with its own toast. The nickname is checked before the password, so
        // the first two cases fail on the name although the password is empty. The long name has
        // 13 characters, one over 12, and the passwords are blank, 5 and 21 characters long.
        listOf(Triple(" ", "", "昵称不能为空"), Triple("一二三四五六七八九十一二三", "", "昵称不能超过12字符"),
                Triple("小明", "  ", "密码不能为空"), Triple("小明", "12345", "密码至少6个字符"),
                Triple("小明", "1".repeat(21), "密码不能超过20个字符")).forEach { (nick, password, tip) ->
            info.type(R.id.register_nick_name, nick)
            info.type(R.id.register_password, password)
            info.tap(R.id.register_done)
            assertEquals(tip, toast())
        }
        // The nickname from the last case stays, so only the password is changed.
        info.type(R.id.register_password, "123456")
        info.tap(R.id.register_done)
        TestServer.waitFor { info.isFinishing }
        val goal = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals(ExamGoalActivity::class.java.name, goal.component!!.className)
        assertEquals(ExamGoalActivity.TARGET_MAIN, goal.getStringExtra(ExamGoalActivity.KEY_TARGET))
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        assertTrue(UserManager.isLoggedIn())
        assertEquals("小明", UserManager.getNickName())
        // The new account can log in with the password it registered with.
        assertEquals("ok", login(phone, "123456"))
    }

    @Test
    fun forgottenPasswordChainResetsAndPassesResultOkBack() {
        val phone = "13744445555"
        server.login(phone)
        UserManager.logout()
        val forget = start(ForgetPasswordActivity::class.java)
        // Eleven digits starting with 2 are still refused, so the phone check is more than a
        // length check.
        forget.type(R.id.forget_phone_number, "23744445555")
        forget.tap(R.id.forget_next)
        assertEquals(forget.getString(R.string.label_error_phone_number_tip), toast())
        forget.type(R.id.forget_phone_number, phone)
        forget.tap(R.id.forget_next)
        // Forget, sms and reset screens chain through startActivityForResult; each is built here
        // from the recorded intent.
        val toSms = shadowOf(forget).nextStartedActivityForResult.intent

        val sms = Robolectric.buildActivity(SmsVerifyActivity::class.java, toSms).setup().get()
        sms.tap(R.id.sms_send_code)
        TestServer.waitFor { toast() == sms.getString(R.string.label_verify_code_sent) }
        val code = server.backend.lastCode(phone)
        // Same choice of a code that surely differs as in the register test.
        sms.type(R.id.sms_verify_code, if (code == "000000") "111111" else "000000")
        sms.tap(R.id.sms_next)
        // Here the wrong code is reported in an alert dialog, not a toast.
        TestServer.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "验证码错误" }
        sms.type(R.id.sms_verify_code, code)
        sms.tap(R.id.sms_next)
        TestServer.waitFor { shadowOf(sms).peekNextStartedActivityForResult() != null }
        val toReset = shadowOf(sms).nextStartedActivityForResult.intent
        assertEquals(phone, toReset.getStringExtra(ResetPasswordActivity.KEY_PHONE_NUMBER))

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, toReset).setup().get()
        // Five characters are below the length limit. The second case has the right length, but
        // the confirmation differs in its last digit.
        listOf(Triple("12345", "12345", R.string.label_input_password_limit),
                Triple("654321", "654320", R.string.label_input_different_password)).forEach { (first, second, tip) ->
            reset.type(R.id.reset_new_password_input, first)
            reset.type(R.id.reset_confirm_password_input, second)
            reset.tap(R.id.reset_done)
            assertEquals(reset.getString(tip), toast())
        }
        reset.type(R.id.reset_confirm_password_input, "654321")
        reset.tap(R.id.reset_done)
        TestServer.waitFor { reset.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reset).resultCode)
        // Results travel back one screen at a time: reset's OK finishes sms with OK, and sms's OK
        // finishes forget with OK.
        shadowOf(sms).receiveResult(toReset, Activity.RESULT_OK, null)
        assertTrue(sms.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sms).resultCode)
        shadowOf(forget).receiveResult(toSms, Activity.RESULT_OK, null)
        assertTrue(forget.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(forget).resultCode)

        // The old password is now refused and the new one accepted.
        assertEquals("密码错误", login(phone, "123456"))
        assertEquals("ok", login(phone, "654321"))
    }

    @Test
    fun examGoalOffersTheFlavorsCategorySavesItAndGoesOnToMain() {
        server.login()
        val goal = start(ExamGoalActivity::class.java, ExamGoalActivity.KEY_TARGET to ExamGoalActivity.TARGET_MAIN)
        val list = goal.requireViewById<RecyclerView>(R.id.goal_list)
        TestServer.waitFor { list.adapter!!.itemCount > 0 }
        // The list loads asynchronously; the short idle lets its rows lay out before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0) as TextView
        assertEquals("中医执业/助理医师", row.text)
        // An unselected row uses the green text colour; after the click it turns white.
        assertEquals(goal.getColor(R.color.color_FF00B956), row.currentTextColor)

        row.performClick()
        TestServer.waitFor { goal.isFinishing }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(Color.WHITE, (list.getChildAt(0) as TextView).currentTextColor)
        assertEquals(MainActivity::class.java.name, shadowOf(goal).nextStartedActivity.component!!.className)
        assertEquals(Activity.RESULT_OK, shadowOf(goal).resultCode)
        assertTrue(UserManager.isProfileComplete())
        var saved: RegisterResponse? = null
        ProfileRepositoryImpl.fetchUserInfo { saved = it }
        TestServer.waitFor { saved != null }
        // Fetching the user back confirms the chosen goal reached the server, not only the local
        // profile.
        assertEquals("8", saved!!.examGoal)
    }
}
