/*
 * Shows a plain page whose toolbar title comes from all_course_titles, picked by the "type" extra
 * with a default of 0; a type outside the array's range throws when the title is looked up.
 */
package com.jallevo.app.qqk.course

import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_plain_page.*
import kotlinx.android.synthetic.main.include_toolbar.*

class AllCourseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_page)
        toolbar_back.setOnClickListener { finish() }
        // "type" picks the tab: 0 优惠 (yh), 1 精品 (jp), 2 视听 (shsh).
        toolbar_title.text = resources.getStringArray(R.array.all_course_titles)[intent.getIntExtra("type", 0)]
    }
}
