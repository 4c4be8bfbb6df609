/*
 * Lists the exam categories a user can pick as a goal, then saves the one they tap. onCreate sets
 * up the toolbar and the list. It then asks ExerciseRepository for the categories and passes them
 * to loadDataExamGoal, which fills GoalAdapter. A tap becomes a Handler message carrying the row
 * index, and ExamGoalHandlerCallback reads that category back from the adapter. It saves the
 * category with the server and UserManager, then finishes the screen with RESULT_OK.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener
import com.qqk.chdoctor.R

class ExamGoalActivity : BaseActivity() {

    companion object {
        /**
         * Callers put TARGET_MAIN under this extra key to have MainActivity started after a goal
         * is saved; any other value, or no extra, just finishes this screen.
         */
        const val KEY_TARGET = "KEY_TARGET"
        const val TARGET_MAIN = "TARGET_MAIN"
        private const val MSG_UPDATE_EXAM_GOAL = 0
    }

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * activity; the callback holds the activity to reach its adapter and intent.
     */
    private val handler = Handler(ExamGoalHandlerCallback(this))

    private val goalAdapter = GoalAdapter(this, object : OnRecyclerViewItemClickListener {
        override fun onItemClick(position: Int) {
            // The tapped row goes in arg1 so the callback can look the category up again; arg2 is
            // set to 0 and not read.
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_EXAM_GOAL, position, 0))
        }
    })

    /**
     * Set to the tapped category before its update request is sent.
     */
    private var examGoal: ExamCategoryResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learning_goal)

        findViewById<ImageView>(Id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(Id.toolbar_title).setText(R.string.label_exam_goal)

        findViewById<RecyclerView>(Id.goal_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(Id.goal_list).adapter = goalAdapter

        ExerciseRepository.fetchExamCategories { list ->
            loadDataExamGoal(list)
        }
    }

    // Each app flavor only offers the exam categories with its own ids
    private fun loadDataExamGoal(list: ArrayList<ExamCategoryResponse>) {
        // The subject is a fixed string, so only the "QQKChDoctor" branch runs: it adds each
        // category whose id is "8" to the adapter one at a time, and the list stays empty if none
        // match.
        when ("QQKChDoctor") {
            "QQKDoctor" -> {
                for (category in list) {
                    if (category.id == "6" || category.id == "7") {
                        goalAdapter.setExamGoal(category)
                    }
                }
            }
            "QQKChDoctor" -> {
                for (category in list) {
                    if (category.id == "8") {
                        goalAdapter.setExamGoal(category)
                    }
                }
            }
            "QQK" -> {
                // Only this branch replaces the whole adapter list, stores it in UserManager and
                // shows the bottom tip.
                goalAdapter.setGoalList(list)
                UserManager.setExamGoalList(list)
                findViewById<TextView>(Id.goal_tip_bottom).visibility = View.VISIBLE
            }
            "QQKClinical" -> {
                for (category in list) {
                    if (category.id == "4") {
                        goalAdapter.setExamGoal(category)
                    }
                }
            }
            "QQKNurse" -> {
                for (category in list) {
                    if (category.id == "12") {
                        goalAdapter.setExamGoal(category)
                    }
                }
            }
            "QQKVillage" -> {
                for (category in list) {
                    if (category.id == "3") {
                        goalAdapter.setExamGoal(category)
                    }
                }
            }
            "QQKChWeDoctor" -> {
                for (category in list) {
                    if (category.id == "9") {
                        goalAdapter.setExamGoal(category)
                    }
                }
            }
        }
    }

    /**
     * Saves the tapped goal (arg1 is its row) with the server and UserManager, selects its row, then
     * goes on to the main screen when opened with TARGET_MAIN.
     */
    private class ExamGoalHandlerCallback(private val activity: ExamGoalActivity) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what != MSG_UPDATE_EXAM_GOAL) return false
            val position = msg.arg1
            // The category is read by row index, so the adapter list must not change between the
            // tap and this message; an index out of range throws.
            val goal = activity.goalAdapter.examGoal(position)
            activity.examGoal = goal
            ExerciseRepository.ProfileRepositoryImpl.updateExamGoal(goal.id) {
                // The row is drawn as selected once UserManager holds its name (see GoalAdapter).
                UserManager.setExamGoal(goal)
                activity.goalAdapter.selectPostion(position)
                // The main screen is started only when the launching intent asked for it; the
                // result is set and the screen finished either way.
                if (activity.intent.getStringExtra(KEY_TARGET) == TARGET_MAIN) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                }
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            return true
        }
    }
}
