/*
 * Shows the plain page with the correction title and a back button that finishes the activity; it
 * finds its views with findViewById and loads no data.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R

/**
 * 功能：纠错
 */
class CorrectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_page)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.label_correction_title)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
    }
}
