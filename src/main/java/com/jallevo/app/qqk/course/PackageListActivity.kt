/*
 * Shows the packages under one purchased product, with a toolbar title and back button. onCreate
 * reads the title, product id and pay time from the launching intent, then initView sets up the
 * list and adapter. onStart fetches the packages through ExerciseRepository and passes the result
 * to the adapter. Tapping a row opens PackageDetailActivity with that row's product id.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_package_list.*
import kotlinx.android.synthetic.main.include_toolbar.*

class PackageListActivity : BaseActivity() {

    private lateinit var packageAdapter: PackageAdapter

    //标题
    private var title: String? = ""
    //产品id
    private var productId: String? = ""
    //购买时间
    private var payTime: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_list)

        title = intent.getStringExtra(EXTRA_TITLE)
        productId = intent.getStringExtra(EXTRA_PRODUCT_ID)
        payTime = intent.getStringExtra(EXTRA_PAY_UPDATETIME)

        // initView must run before onStart, because getPackageList writes into packageAdapter,
        // which is lateinit and only assigned in initView.
        initView()
    }

    private fun initView() {
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = title

        recy_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        packageAdapter = PackageAdapter()
        recy_list.adapter = packageAdapter
        packageAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        packageAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, PackageDetailActivity::class.java)
            // The extra key used here is the same string as EXTRA_PRODUCT_ID.
            intent.putExtra("product_id",packageAdapter.data[position].productId)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs each time the screen becomes visible again, so the list is fetched anew after
        // returning from the detail screen.
        getPackageList()
    }

    //获取套餐列表
    private fun getPackageList() {
        // The caller must set both extras, or the !! assertions throw. Each result replaces the
        // adapter's whole data set.
        ExerciseRepository.fetchPackageList(productId!!, payTime!!){ list ->
            packageAdapter.setNewData(list)
        }
    }

    class PackageAdapter : BaseQuickAdapter<PackageListResponse, BaseViewHolder>(R.layout.item_package_list) {

        override fun convert(helper: BaseViewHolder, item: PackageListResponse) {
            bindItem(helper, item)
        }

        protected fun bindItem(helper: BaseViewHolder, item: PackageListResponse ) {
            helper.setText(R.id.tv_package_title, item.title.trim())
            // Shows the start and end dates joined by a dash, followed by the lesson count in
            // parentheses.
            helper.setText(R.id.tv_date,"授课周期："
                    +(ToastHelper.TimeFormatter.formatDate(item.startTime.toInt()))+
                    "-"+ToastHelper.TimeFormatter.formatDate(item.endTime.toInt())+"共("+item.lessonCount+")课时")
            helper.setText(R.id.tv_time,"有效期剩余："+ToastHelper.TimeFormatter.formatRemainingTime(item.expireTime.toInt()))
        }
    }

    companion object {
        /**
         * These are the intent extra keys a caller uses to launch this screen, and the product id
         * and pay time are required.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_PRODUCT_ID = "product_id"
        const val EXTRA_PAY_UPDATETIME = "pay_updatetime"
    }
}
