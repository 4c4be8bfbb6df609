/*
 * Builds a Huawei PayReq from the server's HWResponse, hands it to HMSAgent.Pay, and reacts only
 * when the payment succeeds. createPayReq copies the order fields from the response. payHw sends
 * the request. On a success code that also carries non-null payInfo, startToSuccess either opens
 * the order list or shows a toast, depending on UserManager.getPayType(). It then closes the
 * calling activity. Any other result does nothing.
 */
package com.huawei.android.hms.agent

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.huawei.android.hms.agent.pay.handler.PayHandler
import com.huawei.hms.support.api.entity.pay.PayReq
import com.huawei.hms.support.api.pay.PayResultInfo
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.HWResponse
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.user.UserManager

/**
 * 华为支付
 *
 */
object HWPayUtils {

    //支付公钥
    private const val PUBKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoKe0wcFZ2KF8rXZ/HpjQtiBsHheZTjRLcs9Bi0DcnZo2FGy4DV7JxAqOUOq8o+dInb0bFPAuVfeJxoJ9WfXJVZMswejxAAMsFceWX0gUbpKZjw5YtiIlR5d0Q+SW1zTx9PhaWYLF60KX9uMYRIpyHapJ+6nDte5PGycAUZ7xG6Hf0DUfMnERqX2DmhaotWVSIhU0qHcESXnAtUeS4yR+bt7H/v8wLY49WvZIRQZ6udsbNcMLCNI+uUF4CL3DPaSGc8Xp7xeRS0VNMasSOblk4NLRvFFilAkEcUWSsfyU95UM6ruPO22deaVGQlR02qudy9y4zISiMYZZ0KqgEDbSowIDAQAB"
    /**
     * 华为创建PayReq
     */
    private fun createPayReq(response: HWResponse): PayReq {
        // The signature is taken as given from the response and is not computed here, so the
        // signed fields are passed along unchanged beside it.
        val payReq = PayReq()
        // 支付产品名字
        payReq.productName = response.productName
        // 支付产品描述
        payReq.productDesc = response.productDesc
        // 商户号
        payReq.merchantId = response.merchantId
        // 应用ID
        payReq.applicationID = response.applicationId
        // 支付金额
        payReq.amount = response.amount
        // 商户订单号
        payReq.requestId = response.requestId
        // 渠道类型
        payReq.sdkChannel = 1
        // Country, currency and merchant name also come straight from the response; only
        // sdkChannel and serviceCatalog are fixed values set in this method.
        payReq.country = response.country
        payReq.currency = response.currency
        payReq.merchantName = response.merchantName
        //支持的支付渠道
        payReq.serviceCatalog = "X5"
        //签名
        payReq.sign = response.sign
        return payReq
    }

    /**
     * 开始支付
     */
    fun payHw(mContext: Activity, response: HWResponse, orderCode: String) {
        // The request is built synchronously before the asynchronous pay call, and mContext is
        // captured by the callback for use when the result arrives.
        val payReq = createPayReq(response)
        //请求支付服务。
        HMSAgent.Pay.pay(payReq, object : PayHandler {
            override fun onResult(retCode: Int, payInfo: PayResultInfo?) {
                // A failing retCode, or a success code with null payInfo, leaves the calling
                // screen open with no message.
                if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS && payInfo != null) {
                    startToSuccess(mContext)
                }
            }
        })
    }

    /**
     * 支付成功：跳到订单列表页面或提示支付成功
     */
    private fun startToSuccess(mActivity: Activity){
        // Pay type 0 opens OrderListActivity; any other value, for example 1, only shows the
        // "支付成功" toast.
        if (UserManager.getPayType() == 0){
            //付费
            Log.e("HWPayUtils","-------------->订单列表")
            mActivity.startActivity(Intent(mActivity, OrderListActivity::class.java))
        }else{
            ToastHelper.showToast("支付成功",mActivity)
        }
        // The caller is closed unless it is itself an OrderListActivity; paying from another
        // screen with pay type 0 opens the order list and finishes that screen.
        if (mActivity !is OrderListActivity){
            mActivity.finish()
        }

    }
}
