/*
 * Routes the home screen's buttons to the practice, exam and user-centre screens, and watches for
 * the result the user centre returns. Two buttons open ExerciseChapterActivity and differ only in
 * the CHAPTER_TYPE value they pass. The user centre is opened for a result under OPEN_MINE, so
 * onActivityResult can tell a logout from a plain back press.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.ExerciseChapterActivity
import com.jallevo.app.qqk.question.ExerciseFastActivity
import com.jallevo.app.qqk.user.UserCenterActivity
import com.jallevo.app.qqk.welfare.ExamActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Home: one entry for each practice screen, the mock exams and the user centre.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        main_chapter.setOnClickListener { openChapters(ExerciseChapterActivity.CHAPTER_COMM) }
        main_hot_site.setOnClickListener { openChapters(ExerciseChapterActivity.CHAPTER_HOT_SITE) }
        main_fast.setOnClickListener { startActivity(Intent(this, ExerciseFastActivity::class.java)) }
        main_exam.setOnClickListener { startActivity(Intent(this, ExamActivity::class.java)) }
        main_mine.setOnClickListener { startActivityForResult(Intent(this, UserCenterActivity::class.java), OPEN_MINE) }
    }

    /** The user centre returns RESULT_OK after a logout: back to login and register. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A back press from the user centre leaves RESULT_CANCELED, and the home screen stays as
        // it is.
        if (requestCode == OPEN_MINE && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, EntryActivity::class.java))
            // finish() drops the home screen, so Back from EntryActivity leaves the app instead of
            // returning to a logged-out home.
            finish()
        }
    }

    private fun openChapters(type: String) {
        startActivity(Intent(this, ExerciseChapterActivity::class.java).putExtra(ExerciseChapterActivity.CHAPTER_TYPE, type))
    }

    companion object {
        private const val OPEN_MINE = 1
    }
}
