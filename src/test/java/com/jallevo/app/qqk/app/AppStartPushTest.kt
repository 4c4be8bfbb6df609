/*
 * Reruns AppApplication.onCreate under different channels and device makers. It checks the
 * resulting UMConfigure, PlatformConfig, JPushInterface, PushHub, HMSAgent, CcLiveManager and
 * pay-channel setup. It then drives PushHub events and HwNotificationActivity links to check which
 * screen each push type opens, and checks which push token UserManager keeps. start clears the
 * static records before each rerun so assertions see only that run. reset restores channel "5" and
 * debugMode false after every test.
 */
package com.jallevo.app.qqk.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.push.HwNotificationActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.live.CcLiveManager
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.xf.pay.PayFactory
import com.xf.pay.PayType
import com.xf.pushsdk.PushHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class AppStartPushTest {

    /**
     * The running application instance is reused, and its onCreate is called again rather than
     * building a new application.
     */
    private val app = RuntimeEnvironment.getApplication() as AppApplication
    /**
     * A getter, so each read fetches the current pay channel's list. The !! fails the test if no
     * channel exists.
     */
    private val registered get() = PayFactory.getPayChannel()!!.registered

    /** Runs AppApplication.onCreate again on a device of [maker] with the stand-ins' records cleared. */
    private fun start(channel: String, maker: String = "unknown") {
        // Channel and maker are set before onCreate because its setup branches on both.
        ToastHelper.setChannel(channel)
        ShadowBuild.setManufacturer(maker)
        // Static flags and ids left by an earlier run are cleared so that a missing step shows up
        // as null or false.
        JPushInterface.inited = false
        JPushInterface.stopped = false
        PushHub.setDeviceListener(null)
        PushHub.setEventListener(null)
        PushHub.getMiPushClient().appId = null
        PushHub.getOppoPushClient().appId = null
        registered.clear()
        app.onCreate()
        // Idling runs anything onCreate posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun reset() {
        ToastHelper.setChannel("5")
        ToastHelper.debugMode = false
    }

    @Test
    fun initRunsEveryStepForFlavorAndChannel() {
        // With debugMode on, UMConfigure logging and JPush debug mode are expected to be on.
        ToastHelper.debugMode = true
        // Channel "6" registers exactly one pay channel, WX_APPID_CHDOCTOR with WXPAY.
        start("6")
        assertEquals(AppApplication.UMENG_APPKEY_CHDOCTOR, UMConfigure.appKey)
        assertEquals(AppApplication.WX_APPID_CHDOCTOR, PlatformConfig.weixinId)
        assertTrue(UMConfigure.logEnabled)
        assertTrue(JPushInterface.inited && JPushInterface.debugMode && !JPushInterface.stopped)
        assertEquals(app, HMSAgent.application)
        assertEquals(app, CcLiveManager.application)
        assertEquals(listOf(AppApplication.WX_APPID_CHDOCTOR to PayType.WXPAY), registered)

        ToastHelper.debugMode = false
        // Channel "1" with debug off: logging is off, and JPush ends up stopped and not inited.
        start("1")
        assertFalse(UMConfigure.logEnabled)
        assertTrue(!JPushInterface.inited && JPushInterface.stopped)

        start("3")
        // Channel "3" registers only VIVOPAY.
        assertEquals(listOf(AppApplication.VIVO_APP_ID to PayType.VIVOPAY), registered)

        // Channel "5" on an unknown maker gives the Mi client no app id and no event listener.
        // JPush keeps running, and MIPAY is registered last.
        start("5")
        assertNull(PushHub.getMiPushClient().appId)
        assertNull(PushHub.eventListener)
        assertFalse(JPushInterface.stopped)
        assertEquals(AppApplication.Mi_APPID to PayType.MIPAY, registered.last())

        // The same channel on the matching maker also sets Mi_APPID, installs XiaomiTokenListener
        // and an event listener, and stops JPush. Pay then holds WXPAY followed by MIPAY.
        start("5", "Xiaomi")
        assertEquals(AppApplication.Mi_APPID, PushHub.getMiPushClient().appId)
        assertTrue(PushHub.deviceListener is XiaomiTokenListener && PushHub.eventListener != null && JPushInterface.stopped)
        assertEquals(listOf(AppApplication.WX_APPID_CHDOCTOR to PayType.WXPAY, AppApplication.Mi_APPID to PayType.MIPAY), registered)

        // The Oppo client gets OPPO_APPKEY only when the maker matches, as with the Mi case.
        start("2")
        assertNull(PushHub.getOppoPushClient().appId)
        start("2", "OPPO")
        assertEquals(AppApplication.OPPO_APPKEY, PushHub.getOppoPushClient().appId)
        assertTrue(PushHub.deviceListener is OppoTokenListener && PushHub.eventListener != null && JPushInterface.stopped)
    }

    @Test
    fun pushTapOpensTheScreenOfItsType() {
        start("5", "Xiaomi")
        // A saved login is needed here, because the end of this test shows a logged-out tap going
        // to EntryActivity instead.
        UserManager.persistLogin()
        // Fires one event and returns the next activity started on the application shadow, or null
        // if none was started.
        fun tap(type: String, value: String = ""): Intent? {
            PushHub.eventListener.onEvent(type, value)
            return shadowOf(app).nextStartedActivity
        }
        fun assertOpens(target: Class<*>, intent: Intent?) = assertEquals(target.name, intent!!.component!!.className)

        assertOpens(MainActivity::class.java, tap("0"))
        val exam = tap("1", "e1")
        assertOpens(ExamSignUpActivity::class.java, exam)
        assertEquals("e1", exam!!.getStringExtra("examId"))
        // The flags must equal exactly NEW_TASK or CLEAR_TOP, with no other bits set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, exam.flags)
        assertOpens(ExamActivity::class.java, tap("2", "mock"))
        // The values yh, jp and shsh map to tab indexes 0, 1 and 2, checked through the "type"
        // extra.
        listOf("yh", "jp", "shsh").forEachIndexed { tab, value ->
            val intent = tap("2", value)
            assertOpens(AllCourseActivity::class.java, intent)
            assertEquals(tab, intent!!.getIntExtra("type", -1))
        }
        assertOpens(PublicLiveCourseActivity::class.java, tap("2", "gkk"))
        // Type "3" carries its value as courseId, type "4" as KEY_URL, and type "5" opens
        // VipExamActivity with courseId.
        assertEquals("42", tap("3", "42")!!.getStringExtra("courseId"))
        assertEquals("http://x/", tap("4", "http://x/")!!.getStringExtra("KEY_URL"))
        val paper = tap("5", "vip1")
        assertOpens(VipExamActivity::class.java, paper)
        assertEquals("vip1", paper!!.getStringExtra("courseId"))
        // An unknown type, and an unknown value under type "2", both start nothing.
        assertNull(tap("9", "x"))
        assertNull(tap("2", "zz"))

        // After the rerun, type "3" opens CourseDetailActivity. Once logged out, the same tap
        // opens EntryActivity.
        start("2", "OPPO")
        assertOpens(CourseDetailActivity::class.java, tap("3", "42"))
        UserManager.logout()
        assertOpens(EntryActivity::class.java, tap("3", "42"))
    }

    @Test
    fun huaweiLinkOpensTheScreenAndFinishes() {
        // Builds HwNotificationActivity from a VIEW intent whose query carries url_type and
        // url_con.
        fun open(query: String) = Robolectric.buildActivity(HwNotificationActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("qqkchdoctor://push?$query"))).setup().get()
        UserManager.persistLogin()
        // url_type=1 opens ExamSignUpActivity with url_con as examId, and the link screen
        // finishes.
        val link = open("url_type=1&url_con=e2")
        val intent = shadowOf(link).nextStartedActivity
        assertEquals(ExamSignUpActivity::class.java.name, intent.component!!.className)
        assertEquals("e2", intent.getStringExtra("examId"))
        assertTrue(link.isFinishing)

        // An unknown type, or a link with no type, starts nothing, but the screen still finishes.
        listOf("url_type=9", "url_con=1").forEach {
            val unknown = open(it)
            assertNull(shadowOf(unknown).nextStartedActivity)
            assertTrue(unknown.isFinishing)
        }

        UserManager.logout()
        // Logged out, a link of type 0 goes to EntryActivity.
        assertEquals(EntryActivity::class.java.name, shadowOf(open("url_type=0")).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushTokensAreStored() {
        start("5", "Xiaomi")
        // The stored regId is the Mi client's token, which starts with "mi-". After the Oppo rerun
        // it is replaced by the Oppo client's token.
        assertTrue(UserManager.getRegId().startsWith("mi-"))
        assertEquals(PushHub.getMiPushClient().token, UserManager.getRegId())
        start("2", "OPPO")
        assertEquals(PushHub.getOppoPushClient().token, UserManager.getRegId())
    }
}
