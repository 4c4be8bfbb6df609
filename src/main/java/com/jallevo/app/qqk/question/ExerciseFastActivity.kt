/*
 * Runs a short on-screen countdown before the fast-practice exercise. When it ends, chapter mode
 * is turned off and FastActivity replaces this screen.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.exercise.FastActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_exercise_fast.*
import kotlinx.android.synthetic.main.include_toolbar.*

class ExerciseFastActivity: BaseActivity() {


    // With 3500 ms and 1000 ms ticks, the ticks arrive near 3500, 2500 and 1500 ms, so the counter
    // shows 3, 2, 1 after integer division.
    inner class FastCountDownTimer: CountDownTimer(3500,1000){

        override fun onFinish(){
            UserManager.setChapterMode(false)
            startActivity(Intent(this@ExerciseFastActivity,FastActivity::class.java))
            // Finishing here keeps Back in FastActivity from returning to the countdown.
            finish()
        }

        override fun onTick(millis: Long){
            fast_count.visibility = View.VISIBLE
            fast_start.visibility = View.INVISIBLE
            fast_count.text = "${millis/1000}"
        }
    }

    private val countDownTimer = FastCountDownTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_fast)

        toolbar_back.setOnClickListener { finish() }

        fast_start.setOnClickListener {
            // Cancelling first makes every tap restart the count from the full 3.5 seconds.
            countDownTimer.cancel()
            countDownTimer.start()
        }

    }

    // Leaving before the countdown ends stops it, so the fast exercise does not open afterwards.
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }
}
