/*
 * Helpers shared by the exercise tests: starting screens with extras, running the main looper,
 * reading recorded intents and dialogs, and working the tree lists and the question pager. The
 * readers first wait through TestServer until data has arrived, then lay the list out at a fixed
 * size so rows exist as child views. Row numbers passed to tap and title are indexes of those
 * laid-out children, not adapter positions.
 */
package com.jallevo.app.qqk.question

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallevo.app.qqk.TestServer
import com.jallevo.app.qqk.network.ExerciseAnswer
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ExerciseQuestionFragment
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Starting exercise screens, reading their trees and question pages, and answering. */
object Ex {

    /**
     * Int extras keep their type; any other value is stored as its toString, so the screens read
     * those extras as strings.
     */
    fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lets posted work and a few frames run. */
    fun settle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Takes the next intent started through the application's shadow, or null when none is left;
     * each call consumes one.
     */
    fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun dialogMessage(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    fun submit(levelId: String, vararg answers: Pair<String, String>) {
        var done = false
        // Builds the answer list from question-id and answer pairs; done is set only in the
        // callback, so the wait ends once the server has answered.
        ExerciseRepository.submitAnswers(ArrayList(answers.map { ExerciseAnswer(it.first, it.second) }), levelId, 5) { done = true }
        TestServer.waitFor { done }
    }

    /** The tree (first RecyclerView) under root, laid out. */
    fun tree(root: View): RecyclerView {
        // A BRVAH list shows its empty view as a row until the data arrives.
        TestServer.waitFor { find(root)?.adapter?.let { (it as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() ?: (it.itemCount > 0) } == true }
        return find(root)!!.also { layout(it) }
    }

    /**
     * Depth-first search: the view itself if it is a RecyclerView, otherwise the first one found
     * among its children in order.
     */
    private fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }

    fun layout(v: RecyclerView) {
        // Exact 640 by 2000 specs make the RecyclerView lay out enough rows to reach the expanded
        // tree rows that the tests tap.
        v.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 640, 2000)
    }

    /**
     * Lays out again after each click, because expanding a row inserts children and the next index
     * refers to the new layout; tap(tree, 0, 1) opens row 0, then the first child under it.
     */
    fun tap(tree: RecyclerView, vararg rows: Int) = rows.forEach { tree.getChildAt(it).performClick(); layout(tree) }

    fun title(tree: RecyclerView, row: Int): String = tree.getChildAt(row).findViewById<TextView>(R.id.item_title).text.toString()

    /** The view of the question page the pager shows. */
    fun page(activity: FragmentActivity): View {
        val pager = activity.requireViewById<android.support.v4.view.ViewPager>(R.id.exercise_pager)
        // The pager keeps neighbouring pages alive, so several question fragments can exist; the
        // one whose ARG_INDEX equals currentItem is the page shown.
        TestServer.waitFor { activity.supportFragmentManager.fragments.orEmpty().any { it is ExerciseQuestionFragment && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<ExerciseQuestionFragment>()
                .first { it.arguments.getInt("ARG_INDEX") == pager.currentItem && it.view != null }.view!!
    }

    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()

    /** Taps option i (A = 0) on the page shown. */
    fun answer(activity: FragmentActivity, i: Int) {
        (page(activity).findViewById<ViewGroup>(R.id.question_options)).getChildAt(i).performClick()
    }

    fun toolbar(activity: Activity): String = text(activity.window.decorView, R.id.toolbar_title)

    fun assertToolbar(activity: Activity, expected: String) = assertEquals(expected, toolbar(activity))
}
