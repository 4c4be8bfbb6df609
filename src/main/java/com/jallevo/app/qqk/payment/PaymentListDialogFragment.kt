/*
 * Lets the user pick WeChat or Alipay for an order, asks the repository to build the pay request
 * on the server, and hands that request to the pay channel from PayFactory. The fragment has to
 * come from create so that orderId and the host activity are set before the dialog shows. The
 * dialog dismisses itself before the network call starts, so every pay result is reported through
 * that captured activity rather than through this fragment.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ExerciseRepository
import com.qqk.chdoctor.R
import com.xf.pay.PayFactory
import com.xf.pay.PayRequest
import com.xf.pay.PayResultListener
import com.xf.pay.PayType

/**
 * 选择支付方式：the pay ways this flavor registers (WeChat, Alipay); pays an order through com.xf.pay.
 */
class PaymentListDialogFragment : DialogFragment() {

    private var orderId = ""
    /**
     * Set only in create; pay reads it, so a fragment built any other way fails on the first tap.
     */
    private lateinit var payActivity: Activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_payment_list, container, false)
        view.findViewById<View>(R.id.pay_wechat).setOnClickListener { pay("wxpay", PayType.WXPAY) }
        view.findViewById<View>(R.id.pay_alipay).setOnClickListener { pay("alipay", PayType.ALIPAY) }
        return view
    }

    private fun pay(payType: String, type: PayType) {
        // Dismissed first, so the callbacks below use the activity captured on the next line
        // instead of this fragment's context.
        dismiss()
        val activity = payActivity
        // The string is the pay way sent to the server, while the PayType goes to the channel's
        // pay call; if PayFactory returns no channel, the safe call skips paying and no toast
        // appears.
        ExerciseRepository.payOrder(orderId, payType, success = { response ->
            val payInfo = PayRequest(orderInfo = response.orderInfo, sign = response.signature)
            PayFactory.getPayChannel()?.pay(activity, payInfo, object : PayResultListener {
                // As after returning from a pay app: the order list shows again and reloads from page 1.
                override fun onSuccess(resultCode: String) = activity.startActivity(Intent(activity, OrderListActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))

                override fun onFail(resultCode: String) = ToastHelper.showToast("支付失败", activity)

                override fun onCancel(resultCode: String) = ToastHelper.showToast("支付取消", activity)
            }, type)
        }, failure = { _, msg ->
            ToastHelper.showToast(msg, activity)
        })
    }

    companion object {
        fun create(orderId: String, activity: Activity): PaymentListDialogFragment {
            val fragment = PaymentListDialogFragment()
            fragment.orderId = orderId
            fragment.payActivity = activity
            return fragment
        }
    }
}
