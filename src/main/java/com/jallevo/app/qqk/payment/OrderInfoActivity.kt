/*
 * Shows the plain page layout under a toolbar titled with the order info label; the back button
 * only finishes the activity, and nothing else is bound.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.include_toolbar.*

class OrderInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_page)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_order_info)
    }
}
