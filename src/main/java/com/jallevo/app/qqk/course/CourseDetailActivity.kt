/*
 * Shows the plain page layout with a back button and the course detail title; nothing else is
 * loaded or bound.
 */
package com.jallevo.app.qqk.course

import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.include_toolbar.*

class CourseDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_page)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_course_detail)
    }
}
