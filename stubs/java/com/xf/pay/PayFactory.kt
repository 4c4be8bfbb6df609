// Stands in for the pay library com.xf.pay (Mi, vivo, WeChat and Alipay pay, not on Maven Central): billing answers unpaid.
package com.xf.pay

import android.app.Activity
import android.content.Context

object PayFactory {

    private val channel = PayChannel()
    private val service = PayService()

    fun getPayChannel(): PayChannel? = channel

    fun getPayService(): PayService? = service
}

/**
 * The pay channels. A payment fails unless a test set nextSuccess, which serves one payment.
 */
class PayChannel {

    /** The (app id, type) pairs registered, for tests. */
    val registered = ArrayList<Pair<String, PayType>>()
    var lastRequest: PayRequest? = null
    var nextSuccess = false

    fun register(context: Context, appId: String, type: PayType) {
        registered.add(appId to type)
    }

    fun pay(activity: Activity, request: PayRequest, listener: PayResultListener, type: PayType) {
        lastRequest = request
        if (nextSuccess) {
            nextSuccess = false
            listener.onSuccess("0")
        } else {
            listener.onFail("-1")
        }
    }
}

/**
 * The pay service login before a payment. It answers a non-zero code unless a test set nextSuccess,
 * which serves one call.
 */
class PayService {

    var nextSuccess = false

    fun startPay(activity: Activity, listener: PayListener) {
        if (nextSuccess) {
            nextSuccess = false
            listener.onResult(0, "success")
        } else {
            listener.onResult(-1, "unpaid")
        }
    }
}
