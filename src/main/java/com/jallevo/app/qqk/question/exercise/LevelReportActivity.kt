/*
 * Shows a level report built from ExerciseActivity's shared static state: the level title, the
 * right, wrong and empty counts, and the points. A session must have set that state before this
 * screen opens. The parse button opens ReportParseActivity with no extras.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R

/**
 * 功能：关卡报告，显示答对、答错、未答题数和得分
 */
class LevelReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_report)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.label_level_report)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        // Every value is read once in onCreate; the screen does not refresh if the shared state
        // changes afterwards.
        findViewById<TextView>(R.id.report_level_title).text = ExerciseActivity.title
        findViewById<TextView>(R.id.report_right).text = getString(R.string.label_report_right, ExerciseActivity.questionCountRight())
        findViewById<TextView>(R.id.report_wrong).text = getString(R.string.label_report_wrong, ExerciseActivity.questionCountWrong())
        findViewById<TextView>(R.id.report_empty).text = getString(R.string.label_report_empty, ExerciseActivity.questionCountEmpty())
        findViewById<TextView>(R.id.report_point).text = getString(R.string.label_report_point, ExerciseActivity.levelPoint())
        findViewById<View>(R.id.report_parse).setOnClickListener { startActivity(Intent(this, ReportParseActivity::class.java)) }
    }
}
