/*
 * Lists the user's bought products. onCreate wires the RecyclerView to MyCourseAdapter, then
 * fetches myCourses once and replaces the adapter's data with the result. Tapping a row opens
 * PackageListActivity with that row's title, product id and pay update time.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_my_course.*
import kotlinx.android.synthetic.main.include_toolbar.*

/**
 * 我的课程：bought products; a row opens its package list.
 */
class MyCourseActivity : BaseActivity() {

    private val courseAdapter = MyCourseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_my_course)
        my_course_list.layoutManager = LinearLayoutManager(this)
        my_course_list.adapter = courseAdapter
        // The empty view shows whenever the adapter has no data: before the fetch returns, and
        // after a failed one, since no failure callback is passed.
        courseAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        // position indexes the adapter's current data, so the extras come from the list last set
        // by setNewData.
        courseAdapter.setOnItemClickListener { _, _, position ->
            val course = courseAdapter.data[position]
            startActivity(Intent(this, PackageListActivity::class.java)
                    .putExtra(PackageListActivity.EXTRA_TITLE, course.title)
                    .putExtra(PackageListActivity.EXTRA_PRODUCT_ID, course.productId)
                    .putExtra(PackageListActivity.EXTRA_PAY_UPDATETIME, course.payUpdateTime))
        }
        ExerciseRepository.fetchMyCourses { list -> courseAdapter.setNewData(list) }
    }

    class MyCourseAdapter : BaseQuickAdapter<MyCourseResponse, BaseViewHolder>(R.layout.item_my_course) {
        override fun convert(helper: BaseViewHolder, item: MyCourseResponse) {
            helper.setText(R.id.my_course_title, item.title)
        }
    }
}
