/*
 * Checks OrderListActivity against the test server: how page 1 of orders is drawn, how paging
 * retries and stops, and how tapping pay picks a route from the ToastHelper channel and the
 * package name. setUp logs in and clears the recorded requests and success flags on the pay
 * channel, the pay service and HMSAgent.Pay, so each test sees only its own requests. reset puts
 * the channel back to "5" because that setting outlives a test. Every test opens the screen with
 * open(), which waits for the ten rows of page 1.
 */
package com.jallevo.app.qqk.payment

import android.content.ContextWrapper
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.RegisterResponse
import com.qqk.chdoctor.R
import com.xf.pay.PayFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {

    @get:Rule val server = TestServer()
    private lateinit var user: RegisterResponse
    /**
     * Shared pay channel whose lastRequest and nextSuccess the tests set and read; the !! throws
     * when the test class is constructed if the factory returns no channel.
     */
    private val payChannel = PayFactory.getPayChannel()!!

    @Before
    fun setUp() {
        user = server.login()
        payChannel.lastRequest = null
        payChannel.nextSuccess = false
        PayFactory.getPayService()!!.nextSuccess = false
        HMSAgent.Pay.lastRequest = null
    }

    @After
    fun reset() {
        ToastHelper.setChannel("5")
    }

    private fun open(): OrderListActivity {
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        TestServer.waitFor { adapter(activity).data.size == 10 }
        return activity
    }

    private fun list(activity: OrderListActivity) = activity.requireViewById<RecyclerView>(R.id.order_list)
    private fun adapter(activity: OrderListActivity) = list(activity).adapter as OrderListActivity.OrderListAdapter
    private fun row(activity: OrderListActivity, position: Int) = list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    private fun text(row: View, id: Int) = row.requireViewById<TextView>(id).text

    /** Shows the last row, which asks for the next page. */
    private fun scrollToEnd(activity: OrderListActivity) {
        // itemCount - 1 is 9 on page 1 and 12 after page 2; waiting for that holder means the row
        // was bound, not just scrolled to.
        list(activity).scrollToPosition(adapter(activity).itemCount - 1)
        TestServer.waitFor { list(activity).findViewHolderForAdapterPosition(adapter(activity).itemCount - 1) != null }
    }

    private fun pay(activity: OrderListActivity) {
        // Row 0 is the unpaid order, so every pay starts there; scrolling up first matters after
        // scrollToEnd has left row 0 off screen.
        list(activity).scrollToPosition(0)
        TestServer.waitFor { list(activity).findViewHolderForAdapterPosition(0) != null }
        row(activity, 0).requireViewById<View>(R.id.item_pay).performClick()
    }

    /** The screen as under the package com.jallevo.app.qqk, where Mi and vivo pay apply. */
    private fun underAppPackage(activity: OrderListActivity) = ReflectionHelpers.setField(activity, "mBase",
            object : ContextWrapper(activity.baseContext) { override fun getPackageName() = "com.jallevo.app.qqk" })

    @Test
    fun firstPageRowsAndPaging() {
        val activity = open()
        val waiting = row(activity, 0)
        // Order ids are the user id plus a two-digit index, so row 0 ends in 01 and row 1 in 02.
        assertEquals("订单号：${user.userId}01", text(waiting, R.id.item_id).toString())
        assertEquals("待支付", text(waiting, R.id.item_status).toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryRed), waiting.requireViewById<TextView>(R.id.item_status).currentTextColor)
        assertEquals("中医执业医师全程班", text(waiting, R.id.item_title).toString())
        assertEquals(View.VISIBLE, waiting.requireViewById<View>(R.id.item_mark_book).visibility)
        val price = text(waiting, R.id.item_price) as Spanned
        assertEquals("需付款：¥1980.00", price.toString())
        val size = price.getSpans(0, price.length, RelativeSizeSpan::class.java).single()
        // The size span covers the first five characters, the label with its colon and the
        // currency sign, leaving the amount at full size.
        assertEquals(0 to 5, price.getSpanStart(size) to price.getSpanEnd(size))
        val payTime = adapter(activity).data[0].payTime
        val description = text(waiting, R.id.item_description) as Spanned
        assertEquals("$payTime 前未支付，订单将自动取消", description.toString())
        val red = description.getSpans(0, description.length, ForegroundColorSpan::class.java).single()
        // The colour span runs from 0 to payTime.length, so only the deadline at the start of the
        // line is coloured.
        assertEquals(0 to payTime.length, description.getSpanStart(red) to description.getSpanEnd(red))
        assertEquals(View.VISIBLE, waiting.requireViewById<View>(R.id.item_pay).visibility)

        val paid = row(activity, 1)
        assertEquals("已支付", text(paid, R.id.item_status).toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorLightGrey), paid.requireViewById<TextView>(R.id.item_status).currentTextColor)
        assertEquals("实付款：¥980.00", text(paid, R.id.item_price).toString())
        assertEquals(View.GONE, paid.requireViewById<View>(R.id.item_mark_book).visibility)
        assertEquals("", text(paid, R.id.item_description).toString())
        assertEquals(View.GONE, paid.requireViewById<View>(R.id.item_pay).visibility)

        // Both the goods area and the info button of a row open OrderInfoActivity with that row's
        // order id as ARG_ORDER_ID.
        paid.requireViewById<View>(R.id.goods_detail).performClick()
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(OrderInfoActivity::class.java.name, info.component!!.className)
        assertEquals("${user.userId}02", info.getStringExtra("ARG_ORDER_ID"))
        row(activity, 0).requireViewById<View>(R.id.item_info).performClick()
        assertEquals("${user.userId}01", shadowOf(activity).nextStartedActivity.getStringExtra("ARG_ORDER_ID"))

        // a failed page 2 is asked for again when the last row shows again
        val serverUrl = ExerciseRepository.baseUrl
        // Port 1 on the loopback address refuses the connection, so page 2 fails and page is still
        // 1 once the adapter's loading flag clears; row 9 is the last row of page 1.
        ExerciseRepository.baseUrl = "http://127.0.0.1:1/"
        scrollToEnd(activity)
        TestServer.waitFor { !ReflectionHelpers.getField<Boolean>(adapter(activity), "loading") }
        assertEquals(1, ReflectionHelpers.getField<Int>(activity, "page"))
        ExerciseRepository.baseUrl = serverUrl
        adapter(activity).notifyItemChanged(9)
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(100))

        // page 2 is short (3 rows) and does not end paging; page 3 is empty and does
        scrollToEnd(activity)
        // The 13th row's order id ends in 13, so page 2 continues the numbering of page 1.
        TestServer.waitFor { adapter(activity).data.size == 13 }
        assertEquals("${user.userId}13", adapter(activity).data[12].orderId)
        scrollToEnd(activity)
        TestServer.waitFor { ReflectionHelpers.getField<Int>(activity, "page") == 3 }
        TestServer.waitFor { !ReflectionHelpers.getField<Boolean>(adapter(activity), "loading") } // page 3 has answered
        adapter(activity).notifyItemChanged(12) // the last row bound again asks for no more pages
        shadowOf(activity.mainLooper).idle()
        assertEquals(3, ReflectionHelpers.getField<Int>(activity, "page"))
        assertEquals(13, adapter(activity).data.size)
    }

    @Test
    fun payByChannelAndPackageAnswersUnpaid() {
        ToastHelper.setChannel("1")
        val hw = open()
        pay(hw)
        // Channel "1" sends the request to HMSAgent.Pay with the order id as requestId; with no
        // answer from it the screen stays open.
        TestServer.waitFor { HMSAgent.Pay.lastRequest != null }
        assertEquals("${user.userId}01", HMSAgent.Pay.lastRequest.requestId)
        assertFalse(hw.isFinishing)

        // Under the test package, channels "5", "3" and "2" all show the PaymentListDialog instead
        // of paying directly; idling the looper lets the dialog transaction commit.
        for (channel in listOf("5", "3", "2")) {
            ToastHelper.setChannel(channel)
            val other = open()
            pay(other)
            shadowOf(other.mainLooper).idle()
            assertTrue(other.supportFragmentManager.findFragmentByTag("PaymentListDialog") is PaymentListDialogFragment)
        }

        ToastHelper.setChannel("3")
        val vivo = open()
        // With the package swapped, channel "3" goes straight to the pay channel with its access
        // key, and because nextSuccess is false the failure toast shows.
        underAppPackage(vivo)
        pay(vivo)
        TestServer.waitFor { payChannel.lastRequest != null }
        assertEquals("vivo-demo-access-key", payChannel.lastRequest!!.accessKey)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun miPayNeedsTheChannelLoginAndSuccessReloadsFromPageOne() {
        ToastHelper.setChannel("5")
        val activity = open()
        underAppPackage(activity)
        pay(activity)
        // Channel "5" under the app package first needs the pay service; while that answers
        // unsuccessfully the screen shows the retry toast and sends nothing to the pay channel.
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(payChannel.lastRequest)

        PayFactory.getPayService()!!.nextSuccess = true
        pay(activity)
        TestServer.waitFor { payChannel.lastRequest != null }
        assertTrue(payChannel.lastRequest!!.orderInfo!!.contains("payType=mi&orderId=${user.userId}01"))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())

        // Loads page 2 first (13 rows) so that the reload after a paid order is seen dropping back
        // to the ten rows of page 1.
        scrollToEnd(activity)
        TestServer.waitFor { adapter(activity).data.size == 13 }
        PayFactory.getPayService()!!.nextSuccess = true
        payChannel.nextSuccess = true
        pay(activity)
        TestServer.waitFor { adapter(activity).data.size == 10 }
    }

    @Test
    fun paymentDialogPaysByWeChatOrAlipay() {
        ToastHelper.setChannel("2")
        val activity = open()
        // Opens the dialog from row 0's pay button and taps one of its options; the dialog is
        // found by its tag once the looper has committed it.
        fun choose(id: Int) {
            pay(activity)
            shadowOf(activity.mainLooper).idle()
            val dialog = activity.supportFragmentManager.findFragmentByTag("PaymentListDialog") as PaymentListDialogFragment
            dialog.view!!.requireViewById<View>(id).performClick()
        }
        choose(R.id.pay_wechat)
        TestServer.waitFor { payChannel.lastRequest != null }
        assertTrue(payChannel.lastRequest!!.orderInfo!!.contains("payType=wxpay"))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())

        payChannel.nextSuccess = true
        choose(R.id.pay_alipay)
        // A successful payment from the dialog starts OrderListActivity again with CLEAR_TOP and
        // SINGLE_TOP, which is how the list reloads on this path; the test waits for that start
        // before reading it.
        TestServer.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val reload = shadowOf(activity).nextStartedActivity
        assertTrue(payChannel.lastRequest!!.orderInfo!!.contains("payType=alipay"))
        assertEquals(OrderListActivity::class.java.name, reload.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, reload.flags)
    }
}
