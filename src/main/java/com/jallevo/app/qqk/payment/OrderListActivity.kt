/*
 * Shows the user's orders in a paged list and starts payment for unpaid ones. onResume resets to
 * page 1 and calls getList, the adapter's load-more callback moves to the next page, and getList
 * keeps the page counter and the adapter in step while dropping stale answers. A tap on an order's
 * pay button goes through payToWay, which picks a payment path from ToastHelper.getChannel() and
 * packageName; for channel "5" in package com.jallevo.app.qqk, loginForMi runs first. A successful
 * in-app payment calls onResume, which reloads from page 1, and any other child tap opens
 * OrderInfoActivity for that order.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.OrderListResponse
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import com.xf.pay.PayFactory
import com.xf.pay.PayListener
import com.xf.pay.PayRequest
import com.xf.pay.PayResultListener
import com.xf.pay.PayType

/**
 * 我的订单
 */
class OrderListActivity : BaseActivity() {

    /**
     * Page number of the latest request, starting at 1. onResume resets it to 1, load-more
     * increments it, and a failed later page decrements it.
     */
    private var page = 1
    private lateinit var orderlistAdapter: OrderListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.toolbar_title).setText(R.string.label_my_order)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.order_list).layoutManager = layoutManager
        orderlistAdapter = OrderListAdapter()
        findViewById<RecyclerView>(ViewIds.order_list).adapter = orderlistAdapter
        val divider = DividerItemDecoration(this, layoutManager.orientation)
        ContextCompat.getDrawable(this, R.drawable.shape_divider_transparent)?.let { divider.setDrawable(it) }
        findViewById<RecyclerView>(ViewIds.order_list).addItemDecoration(divider)
        // Only views registered with addOnClickListener in convert reach this listener. The pay
        // button is handled here, while item_info and goods_detail both fall to the else branch.
        orderlistAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as OrderListResponse
            when (view.id) {
                R.id.item_pay -> {
                    // Channel "5" inside package com.jallevo.app.qqk needs the loginForMi step,
                    // and payToWay runs only after it reports code 0. Every other channel and
                    // package pays directly.
                    if (ToastHelper.getChannel() == "5" && packageName == "com.jallevo.app.qqk") loginForMi { payToWay(item) }
                    else payToWay(item)
                }
                else -> {
                    val intent = Intent(this@OrderListActivity, OrderInfoActivity::class.java)
                    intent.putExtra("ARG_ORDER_ID", item.orderId)
                    startActivity(intent)
                }
            }
        }
        orderlistAdapter.setOnLoadMoreListener({
            // The page number is bumped before the fetch. If that fetch fails, getList rolls it
            // back, and the next load-more asks for the same page again.
            page++
            getList()
        }, findViewById(ViewIds.order_list))
    }

    /**
     * Runs onSuccess only when the pay service reports result code 0, and only then sets the user
     * state to true; any other code shows a failure toast instead. If getPayService() returns
     * null, the safe call skips everything, so nothing starts and nothing is shown.
     */
    private fun loginForMi(onSuccess: () -> Unit) {
        PayFactory.getPayService()?.startPay(this, object : PayListener {
            override fun onResult(resultCode: Int, info: String) {
                when (resultCode) {
                    0 -> {
                        onSuccess()
                        UserManager.updateState(true)
                    }
                    else -> ToastHelper.showToast("支付失败，请重试", this@OrderListActivity)
                }
            }
        })
    }

    /**
     * Picks the payment path by channel. "1" fetches Huawei pay data and hands it to HWPayUtils,
     * while "5" and "3" fetch Mi or vivo order data and start PayFactory's pay channel, but only
     * inside package com.jallevo.app.qqk. Every other case opens PaymentListDialogFragment for the
     * order, and repository failures show the returned message as a toast.
     */
    private fun payToWay(order: OrderListResponse) {
        when (ToastHelper.getChannel()) {
            "1" -> ExerciseRepository.payHw(order.orderId, success = { response ->
                HWPayUtils.payHw(this, response, order.orderId)
            }, failure = { _, msg ->
                ToastHelper.showToast(msg, this)
            })
            "5" -> {
                if (packageName == "com.jallevo.app.qqk") {
                    // The server's orderInfo and signature go unchanged into the PayRequest sent
                    // with PayType.MIPAY.
                    ExerciseRepository.payMi(order.orderId, success = { response ->
                        val payInfo = PayRequest(orderInfo = response.orderInfo, sign = response.signature)
                        PayFactory.getPayChannel()?.pay(this, payInfo, object : PayResultListener {
                            // A successful payment calls onResume directly, which resets page to 1
                            // and refetches so the order shows its new paid state.
                            override fun onSuccess(resultCode: String) = this@OrderListActivity.onResume()

                            override fun onFail(resultCode: String) = ToastHelper.showToast("支付失败", this@OrderListActivity)

                            override fun onCancel(resultCode: String) = ToastHelper.showToast("支付取消", this@OrderListActivity)
                        }, PayType.MIPAY)
                    }, failure = { _, msg ->
                        ToastHelper.showToast(msg, this)
                    })
                } else PaymentListDialogFragment.create(order.orderId, this).show(supportFragmentManager, "PaymentListDialog")
            }
            "3" -> {
                if (packageName == "com.jallevo.app.qqk") {
                    // The vivo request needs more fields from the server answer: access key,
                    // signature, order number, nonce, timestamp, extra data and notify URL.
                    ExerciseRepository.payVivo(order.orderId, success = { response ->
                        val payInfo = PayRequest(accessKey = response.accessKey, signature = response.signature,
                                orderInfo = response.orderNumber, nonce = response.nonce, timeStamp = response.timestamp,
                                extra = response.extra, notifyUrl = response.notifyUrl)
                        PayFactory.getPayChannel()?.pay(this, payInfo, object : PayResultListener {
                            // Success reloads the list from page 1, the same as on the Mi path.
                            override fun onSuccess(resultCode: String) = this@OrderListActivity.onResume()

                            override fun onFail(resultCode: String) = ToastHelper.showToast("支付失败", this@OrderListActivity)

                            override fun onCancel(resultCode: String) = ToastHelper.showToast("支付取消", this@OrderListActivity)
                        }, PayType.VIVOPAY)
                    }, failure = { _, msg ->
                        ToastHelper.showToast(msg, this)
                    })
                } else PaymentListDialogFragment.create(order.orderId, this).show(supportFragmentManager, "PaymentListDialog")
            }
            else -> PaymentListDialogFragment.create(order.orderId, this).show(supportFragmentManager, "PaymentListDialog")
        }
    }

    /**
     * Binds one OrderListResponse to R.layout.item_order, and most of the row's look depends on
     * payWaiting.
     */
    class OrderListAdapter : BaseQuickAdapter<OrderListResponse, BaseViewHolder>(R.layout.item_order) {

        override fun convert(helper: BaseViewHolder, item: OrderListResponse) {
            helper.setText(R.id.item_id, mContext.getString(R.string.format_order_id, item.orderId))
            // payWaiting picks both the status text and its colour: red while awaiting payment,
            // light grey once paid.
            helper.setText(R.id.item_status, if (item.payWaiting) R.string.label_pay_waiting else R.string.label_paid)
            helper.setTextColor(R.id.item_status, ContextCompat.getColor(mContext, if (item.payWaiting) R.color.colorPrimaryRed else R.color.colorLightGrey))
            val image: ImageView = helper.getView(R.id.item_image)
            ImageLoader.loadImage(image, item.imageUrl, R.drawable.welfare_activity_default)
            helper.setText(R.id.item_title, item.title)
            // setGone shows the view when the flag is true and sets it to GONE when false, so each
            // mark appears only for matching goods.
            helper.setGone(R.id.item_mark_book, item.markBook)
            helper.setGone(R.id.item_mark_video, item.markVideo)
            helper.setText(R.id.item_type, mContext.getString(R.string.format_goods_type, item.goodsType))
            helper.setText(R.id.item_time, mContext.getString(R.string.format_order_time, item.orderTime))
            val rmb = if (item.payWaiting) mContext.getString(R.string.label_pay_rmb_waiting) else mContext.getString(R.string.label_pay_rmb_finish)
            // The currency label and the price are joined, and only the label part, from 0 to
            // rmb.length, is shrunk to 0.6 of the text size. For example, a 2-character label
            // before price 9.9 shrinks characters 0 and 1 and leaves 9.9 at full size.
            val price: SpannableStringBuilder = SpannableStringBuilder(rmb + item.price)
            val rmbSizeSpan = RelativeSizeSpan(0.6f)
            price.setSpan(rmbSizeSpan, 0, rmb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.item_price, price)
            val status = mContext.getString(R.string.label_pay_finish_time)
            val time = item.payTime
            // Builds "payTime status" and colours only the time part red. The text is used only
            // for orders awaiting payment, and paid rows get an empty description.
            val message: SpannableStringBuilder = SpannableStringBuilder("$time $status")
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimaryRed))
            message.setSpan(colorSpan, 0, time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.item_description, if (item.payWaiting) message else "")
            // The pay button stays visible only while payWaiting is true.
            helper.setGone(R.id.item_pay, item.payWaiting)
            // Registering these three views routes their taps to the item-child listener set in
            // onCreate.
            helper.addOnClickListener(R.id.item_pay)
            helper.addOnClickListener(R.id.item_info)
            helper.addOnClickListener(R.id.goods_detail)
        }
    }

    /**
     * Runs on first show and each time the activity comes back to the front, so the list restarts
     * from page 1 and its old rows are replaced.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        getList()
    }

    private fun getList() {
        // The page asked for; an answer that comes after onResume has reset the page is dropped.
        val current = page
        ExerciseRepository.fetchOrders(current.toString(), success = { response ->
            if (current != page) return@fetchOrders
            if (page == 1) {
                orderlistAdapter.setNewData(response)
                orderlistAdapter.disableLoadMoreIfNotFullPage(findViewById(ViewIds.order_list))
            } else {
                // An empty later page marks the end of the list, so load-more stops. Otherwise the
                // rows are appended and load-more is armed again.
                if (response.size == 0) orderlistAdapter.loadMoreEnd()
                else {
                    orderlistAdapter.addData(response)
                    orderlistAdapter.loadMoreComplete()
                }
            }
        }, error = {
            if (current == page && page > 1) {
                // Only a failed later page that is still current rolls the counter back. A failed
                // first page leaves the list unchanged and shows no error.
                page--
                orderlistAdapter.loadMoreFail()
            }
        })
    }

    companion object {
        const val TAG = "OrderListActivity"
    }
}
