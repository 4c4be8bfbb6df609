package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.view.View
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_plain_page.*
import kotlinx.android.synthetic.main.include_toolbar.*

class OrderInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_page)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_order_info)
        page_info.text = getString(R.string.format_order_id, intent.getStringExtra("ARG_ORDER_ID"))
        page_info.visibility = View.VISIBLE
    }
}
