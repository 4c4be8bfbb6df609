/*
 * Lists the user's past practice records. The adapter starts empty behind an empty view,
 * fetchHistoryRecords fills it through setNewData, and a tap opens HistoryRecordActivity with that
 * record's id. Each row shows only the title and the time.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.HistoryRecordResponse
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity
import com.qqk.chdoctor.R

/**
 * 功能：做题记录，点击一条记录回看该次练习
 */
class StudyRecordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_record)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.label_study_record)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        val adapter = object : BaseQuickAdapter<HistoryRecordResponse, BaseViewHolder>(R.layout.item_study_record) {
            override fun convert(holder: BaseViewHolder?, item: HistoryRecordResponse?) {
                holder?.setText(R.id.record_title, item?.title)
                holder?.setText(R.id.record_time, item?.time)
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.record_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The empty view shows while the adapter's data is empty, both before the fetch answers
        // and when it returns no records.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        // The id is read from adapter.data at the tapped position, so it always comes from the
        // list last passed to setNewData.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, HistoryRecordActivity::class.java)
                    .putExtra(HistoryRecordActivity.ARG_HISTORY_ID, adapter.data[position].id))
        }
        // The result replaces the whole list at once; there is no paging.
        ExerciseRepository.fetchHistoryRecords { adapter.setNewData(it) }
    }
}
