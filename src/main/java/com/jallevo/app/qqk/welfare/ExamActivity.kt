/*
 * Shows a paged list of exam sessions and opens the sign-up screen for the one that is tapped.
 * onStart resets page to 1 and loads. Scrolling to the end increments page and loads the next one
 * through ExerciseRepository.getExamList. Its success callback either replaces or appends the
 * adapter's data, and its failure callback rolls page back. page is shared by the load-more
 * listener, onStart and both callbacks; each request keeps the page it asked for, so late answers
 * are ignored. ExamSiteAdapter turns each ExamSiteResponse into label and value texts with
 * coloured values.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_exam.*
import kotlinx.android.synthetic.main.include_toolbar.*

class ExamActivity : BaseActivity() {

    // Page to request next, starting at 1; load-more raises it before loading and a failed later
    // page lowers it again.
    private var page = 1

    // Set in initView, which onCreate runs before the first onStart load uses it.
    private lateinit var examAdapter: ExamSiteAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        initView()
    }

    private fun initView() {
        toolbar_title.text="全部模考"
        toolbar_back.setOnClickListener {
            finish()
        }
        examAdapter = ExamSiteAdapter()
        exam_rcy.adapter = examAdapter
        exam_rcy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Passing exam_rcy ties the load-more trigger to scrolling this RecyclerView to its end.
        examAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            page++
            loadExamList()
        }, exam_rcy)
        // position indexes the adapter's current data, and that item's id is sent as the "examId"
        // extra.
        examAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, ExamSignUpActivity::class.java).putExtra("examId",examAdapter.data[position].id))
        }
        // Shown whenever the adapter holds no items, for example when the first page comes back
        // empty.
        examAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view,null))
    }

    class ExamSiteAdapter : BaseQuickAdapter<ExamSiteResponse, BaseViewHolder>(R.layout.item_exam_game_layout) {

        override fun convert(helper: BaseViewHolder?, item: ExamSiteResponse?) {
            bindItem(helper, item)
        }

        protected fun bindItem(holder: BaseViewHolder?, item: ExamSiteResponse?) {
            holder?.setText(R.id.title, item?.title)
            // Each span colours the value that follows the label
            val time = "模考时间：${item?.time}"
            val spannable = SpannableString(time)
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#FF151515"))
            // Index 5 is the length of the label before the value, so the colour runs from the
            // value to the end of the string.
            spannable.setSpan(foregroundColorSpan, 5, time.length, 0)
            holder?.setText(R.id.tv_time, spannable)
            // A type of "0" gives one label; any other value, null included, gives the other.
            val type = "模考类型：${if (item?.type == "0") "专项" else "套卷"}模考"
            val typeSpannable = SpannableString(type)
            val typeForeground = ForegroundColorSpan(Color.parseColor("#FF151515"))
            typeSpannable.setSpan(typeForeground, 5, type.length, 0)
            holder?.setText(R.id.tv_type, typeSpannable)
            val numbel = "报名人数：${item?.enrollCount}人"
            val spannableNum = SpannableString(numbel)
            val foregroundColorSpanNum = ForegroundColorSpan(Color.parseColor("#00B956"))
            // The end is length - 1, so the trailing unit character stays uncoloured. For
            // enrollCount 12, the 8-character string gets a span over 5..7, which covers just
            // "12".
            spannableNum.setSpan(foregroundColorSpanNum, 5, numbel.length - 1, 0)
            holder?.setText(R.id.tv_number, spannableNum)
            // A status of "0" shows joined and venue counts; any other status shows fixed text.
            if (item?.status == "0") {
                val take = "参与：${item?.joinedCount}/${item?.venueCount}场"
                val takeSpannable = SpannableString(take)
                val takeForeground = ForegroundColorSpan(Color.parseColor("#00B956"))
                // Only the joined count is coloured, from after the 3-character label up to the
                // slash. For "参与：2/5场", indexOf("/") is 4, so the span 3..4 covers "2".
                takeSpannable.setSpan(takeForeground, 3, take.indexOf("/"), 0)
                holder?.setText(R.id.tv_take, takeSpannable)
            } else {
                val takeSpannable = SpannableString("参与：已报名")
                val takeForeground = ForegroundColorSpan(Color.parseColor("#00B956"))
                // The span 3..6 covers the three characters after the label, up to the end of this
                // 6-character string.
                takeSpannable.setSpan(takeForeground, 3, 6, 0)
                holder?.setText(R.id.tv_take, takeSpannable)
            }
        }
    }

    // Reloading in onStart means returning from sign-up loads the list again from the first page.
    override fun onStart() {
        super.onStart()
        page = 1
        loadExamList()
    }

    private fun loadExamList() {
        // Fetches the current page; page 1 replaces the whole list, later pages append until one
        // comes back empty.
        // An answer that comes after onStart has reset the page is dropped.
        val current = page
        ExerciseRepository.getExamList(current.toString(), { list: ArrayList<ExamSiteResponse> ->
            if (current != page) return@getExamList
            if (page == 1) {
                examAdapter.setNewData(list)
                // When the first page does not fill the screen, load-more is switched off so its
                // listener never fires.
                examAdapter.disableLoadMoreIfNotFullPage(exam_rcy)
            } else {
                // An empty later page marks the end, and no more loads are triggered.
                if (list.size == 0) {
                    examAdapter.loadMoreEnd()
                } else {
                    examAdapter.addData(list)
                    examAdapter.loadMoreComplete()
                }
            }
        }) {
            // A failed later page is asked for again by the next load-more.
            if (current == page && page > 1) {
                // A failure on the first page takes neither branch, so the adapter keeps whatever
                // data it already had.
                page--
                examAdapter.loadMoreFail()
            }
        }
    }

}
