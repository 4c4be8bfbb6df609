/*
 * Checks HWPayUtils.payHw against HMSAgent.Pay. The test verifies the request built from an
 * HWResponse, then what follows each result. Without a success code nothing happens. On success
 * from OrderInfoActivity, OrderListActivity opens and the caller finishes. On success from
 * OrderListActivity, with payType 1 stored in MMKV, only a toast appears.
 */
package com.huawei.android.hms.agent

import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.network.HWResponse
import com.jallevo.app.qqk.payment.OrderInfoActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HWPayUtilsTest {

    @get:Rule val server = TestServer()

    private val response = HWResponse().apply {
        productName = "全程班"; productDesc = "课程"; merchantId = "m1"; applicationId = "a1"; amount = "9.90"
        requestId = "o1"; country = "CN"; currency = "CNY"; merchantName = "示例"; sign = "s1"
    }

    @Test
    fun payResultOpensOrdersOrToasts() {
        val screen = Robolectric.buildActivity(OrderInfoActivity::class.java).setup().get()
        HWPayUtils.payHw(screen, response, "o1")
        with(HMSAgent.Pay.lastRequest) {
            // The expected values follow the response fields in order. The last one, "X5", is
            // serviceCatalog, which payHw supplies itself rather than taking from the response.
            assertEquals(listOf("全程班", "课程", "m1", "a1", "9.90", "o1", "CN", "CNY", "示例", "s1", "X5"),
                    listOf(productName, productDesc, merchantId, applicationID, amount, requestId, country, currency,
                            merchantName, sign, serviceCatalog))
            // sdkChannel is likewise a fixed value set by payHw.
            assertEquals(1, sdkChannel)
        }
        // unpaid: nothing happens
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)

        // nextResult is set before the call, so this payHw receives HMSAGENT_SUCCESS.
        HMSAgent.Pay.nextResult = HMSAgent.AgentResultCode.HMSAGENT_SUCCESS
        HWPayUtils.payHw(screen, response, "o1")
        // A success from the order-info screen opens the order list and finishes the paying
        // screen.
        assertEquals(OrderListActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)

        // payType 1 is stored before the order list is built, which is the setup under which a
        // success only shows the toast.
        MMKV.defaultMMKV().encode("payType", 1)
        val orders = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        HMSAgent.Pay.nextResult = HMSAgent.AgentResultCode.HMSAGENT_SUCCESS
        HWPayUtils.payHw(orders, response, "o1")
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // The order list starts nothing and does not finish, so the user stays on the same screen.
        assertNull(shadowOf(orders).nextStartedActivity)
        assertFalse(orders.isFinishing)
    }
}
