/*
 * Lists mock exam papers for the course id passed in the launching intent under COURSE_ID.
 * onCreate reads the id and builds the list. onStart runs after onCreate and again each time the
 * screen returns to the foreground. It fetches the papers from ExerciseRepository and replaces the
 * adapter's data, so a paper finished elsewhere shows its new state on return. Tapping a row opens
 * either the report or the exam page, passing along the paper id and the exam length.
 */
package com.jallevo.app.qqk.question.vip

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.ExamInfoListResponse
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.view.CircleProgressView
import com.jallevo.app.qqk.welfare.ExamReportActivity
import com.qqk.chdoctor.R

class VipExamActivity: BaseActivity() {
    /**
     * Empty until onCreate reads the intent extra; onStart then passes it to the repository.
     */
    private var courseId: String = ""
    /**
     * lateinit, because it is created in initView, which onCreate runs before onStart uses the
     * adapter.
     */
    private lateinit var adapter:ExamVipInfoAdapter
    companion object {
        const val COURSE_ID = "courseId"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_exam)
        courseId = intent.getStringExtra(COURSE_ID)
        initView()
    }

    private fun initView(){
        findViewById<ImageView>(Id.toolbar_back).setOnClickListener{finish()}
        val title = findViewById<TextView>(Id.toolbar_title)
        title.text = "模拟试卷"
        val recycleView = findViewById<RecyclerView>(Id.rcy_vip_test)

        recycleView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ExamVipInfoAdapter()
        recycleView.adapter = adapter
        // Shown while the adapter holds no rows, including before the first response arrives.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        adapter.setOnItemClickListener { _, _, position ->
            // Status "1" opens the report, anything else opens the exam page
            if (adapter.data[position].finishStatus == "1"){
                startActivity(Intent(this, ExamReportActivity::class.java).also {
                    it.putExtra("paper_relation_id", adapter.data[position].paperId)
                    // REPORT_TYPE 1 is sent only on the report path; both targets get examLength
                    // as a Long under the same EXAM_LENTH key.
                    it.putExtra("REPORT_TYPE", 1)
                    it.putExtra("EXAM_LENTH", adapter.data[position].examLength.toLong())
                })
            }else {
                startActivity(Intent(this, VipExamPageActivity::class.java).also {
                    it.putExtra("PAPER_ID", adapter.data[position].paperId)
                    it.putExtra("EXAM_LENTH", adapter.data[position].examLength.toLong())})
            }
        }

    }

    inner class ExamVipInfoAdapter : BaseQuickAdapter<ExamInfoListResponse,BaseViewHolder>(R.layout.item_vip_exam) {
        override fun convert(holder: BaseViewHolder?, item: ExamInfoListResponse?) {
            // convert only delegates to fillItem, where all row binding happens.
            this.fillItem(holder, item)
        }
        protected fun fillItem(holder: BaseViewHolder?, item: ExamInfoListResponse?) {
            holder?.setText(R.id.tv_title, item?.title)
            // The labels use string templates, so a null item or field prints as the text null.
            holder?.setText(R.id.tv_error_num, "易错题：${item?.errorNum}")
            holder?.setText(R.id.tv_people_num, "${item?.peopleNum}人已做题")
            holder?.getView<CircleProgressView>(R.id.probar)?.setProgress(item?.progress!!.toInt())
        }
    }
    override fun onStart() {
        super.onStart()
        // The callback result replaces both the header text and the whole list in one step.
        ExerciseRepository.getExamVipInfo(courseId){
            findViewById<TextView>(Id.tv_title_info).text = it.titleInfo
            adapter.setNewData(it.list)
        }
    }
}
