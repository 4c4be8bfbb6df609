/*
 * Builds a small three-level exercise tree from one JSON chapter and shows it through the Android
 * tree view, using the row binders each test picks per level. It then checks the counts, green
 * spans, bottom lines and leaf clicks those binders produce. Every check goes through show, which
 * parses the JSON, turns it into tree nodes and lays the list out at a fixed size. Taps go through
 * tap, which clicks a row and lays out again so getChildAt sees the rows a toggle added or
 * removed. Row indices therefore depend on which rows are expanded at that moment.
 */
package com.jallevo.app.qqk.question

import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.question.widget.*
import com.qqk.chdoctor.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.BaseNodeViewFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J21: the tree row binders draw their rows (counts, spans, icons, bottom lines) and toggle. */
@RunWith(RobolectricTestRunner::class)
class TreeBinderTest {

    /**
     * One chapter with two sections: Section 1 holds Leaf 1 and Leaf 2, and Section 2 holds Leaf
     * 3. The numbers differ so each binder's choice of fields can be told apart. For example, the
     * chapter's isNum 12 pairs with hskNum 40 in the plain binder and with isFirstNum 7 for type
     * "5".
     */
    private val json = """[{"id":"c1","title":"Chapter","level":"0","isNum":"12","hskNum":"40","isFirstNum":"7",
        "collectNum":"3","errorNum":"5","children":[
        {"id":"s1","title":"Section 1","level":"1","doneCount":"3","totalCount":"10","typedTotalCount":"4","children":[
            {"id":"l1","title":"Leaf 1","level":"2","doneCount":"3","errorCount":"1","totalCount":"10","collectCount":"2","questionCount":"10","sectionId":"s1","lastSectionId":"s2"},
            {"id":"l2","title":"Leaf 2","level":"2","doneCount":"0","errorCount":"0","totalCount":"5","collectCount":"0","questionCount":"5","sectionId":"s1","lastSectionId":"s2"}]},
        {"id":"s2","title":"Section 2","level":"1","doneCount":"0","totalCount":"6","children":[
            {"id":"l3","title":"Leaf 3","level":"2","doneCount":"2","errorCount":"2","totalCount":"6","questionCount":"6","sectionId":"s2","lastSectionId":"s2"}]}]}]"""

    /**
     * Records what the leaf click callbacks report. JUnit makes a new test instance per test, so
     * each test starts with it empty.
     */
    private val clicked = ArrayList<String>()

    /** Shows the tree in a screen with the binders [pick] gives per level and returns the row list. */
    private fun show(pick: (View?, Int) -> BaseNodeViewBinder): RecyclerView {
        val activity = Robolectric.setupActivity(CorrectionActivity::class.java)
        val root = TreeNode.root()
        // The TypeToken carries the generic list type Gson needs to parse the array; the resulting
        // nodes hang under a fresh root.
        TreeDataTransformer.transformTreeData(root, Gson().fromJson(json, object : TypeToken<ArrayList<ExerciseTreeListResponse>>() {}.type))
        val tree = com.xf.androidtreeview.TreeView(root, activity, object : BaseNodeViewFactory() {
            override fun getNodeViewBinder(view: View?, viewType: Int) = pick(view, viewType)
        }).view as RecyclerView
        // Without an item animator, rows removed by a collapse are not kept as animating children,
        // so childCount matches the shown rows after the next layout.
        tree.itemAnimator = null
        activity.setContentView(FrameLayout(activity).apply { addView(tree) })
        // A RecyclerView creates its row views only during layout, so measure and layout must run
        // before any getChildAt.
        layout(tree)
        return tree
    }

    private fun layout(v: RecyclerView) {
        v.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 640, 1600)
    }

    private fun row(tree: RecyclerView, i: Int) = tree.getChildAt(i)
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text
    private fun line(row: View) = row.findViewById<View>(R.id.item_line_bottom).visibility
    /**
     * Lays out again after the click so the rows the toggle added or removed are children when the
     * next assertion runs.
     */
    private fun tap(tree: RecyclerView, i: Int) { row(tree, i).performClick(); layout(tree) }

    /** The green span covers [start, end) of the text. */
    private fun assertSpan(text: CharSequence, start: Int, end: Int) {
        val s = text as Spanned
        // single() fails the test if the text holds no ForegroundColorSpan or more than one.
        val span = s.getSpans(0, s.length, ForegroundColorSpan::class.java).single()
        assertEquals("$start..$end of $text", "${s.getSpanStart(span)}..${s.getSpanEnd(span)}", "$start..$end")
    }

    @Test
    fun plainBinders_drawCountsAndToggleWithTheirBottomLines() {
        val tree = show { v, t ->
            when (t) { 0 -> TreeLevel1NodeViewBinder(v, "1"); 1 -> TreeLevel2NodeViewBinder(v, "1")
                else -> TreeLevel3NodeViewBinder(v, "1") { id, title, parent, count -> clicked += "$id,$title,$parent,$count" } }
        }
        // Only the collapsed chapter row is shown at first.
        assertEquals(1, tree.childCount)
        // Type "1" shows isNum over hskNum, 12 and 40, with the span on the first two characters,
        // the 12.
        assertEquals("12/40", text(row(tree, 0), R.id.item_count).toString())
        assertSpan(text(row(tree, 0), R.id.item_count), 0, 2)
        assertEquals(View.GONE, line(row(tree, 0)))
        tap(tree, 0)
        // Expanding the chapter adds its two sections: Chapter, Section 1, Section 2.
        assertEquals(3, tree.childCount)
        assertEquals(View.VISIBLE, line(row(tree, 0)))
        // Section 1 is not the last child: its line stays; Section 2 is the collapsed last child: no line.
        assertEquals("3/10", text(row(tree, 1), R.id.item_count).toString())
        // doneCount 3 over totalCount 10; the span covers the single character 3.
        assertSpan(text(row(tree, 1), R.id.item_count), 0, 1)
        assertEquals(View.VISIBLE, line(row(tree, 1)))
        assertEquals(View.GONE, line(row(tree, 2)))
        // Expanding the last section gives it a line too; rows are now Chapter, Section 1, Section
        // 2, Leaf 3.
        tap(tree, 2)
        assertEquals(View.VISIBLE, line(row(tree, 2)))
        tap(tree, 1)
        // Section 1's two leaves are inserted after it: Chapter, Section 1, Leaf 1, Leaf 2,
        // Section 2, Leaf 3.
        assertEquals(6, tree.childCount)
        // Leaf 1: right 2, wrong 1, undone 7; a middle leaf keeps its line, the last leaf of the last section has none,
        // and the last leaf of another section has none either (its section is not the last one).
        assertEquals("答对：2", text(row(tree, 2), R.id.item_count_yes).toString())
        assertEquals("答错：1", text(row(tree, 2), R.id.item_count_no).toString())
        assertEquals("未答：7", text(row(tree, 2), R.id.item_count_nil).toString())
        assertEquals(View.VISIBLE, line(row(tree, 2)))
        // Row 3 is Leaf 2, the last leaf of Section 1; row 5 is Leaf 3, the last leaf of Section
        // 2.
        assertEquals(View.GONE, line(row(tree, 3)))
        assertEquals(View.GONE, line(row(tree, 5)))
        row(tree, 2).performClick()
        // The callback gets id, title, the parent section's title and a count of 10, which Leaf 1
        // holds both as totalCount and as questionCount.
        assertEquals(listOf("l1,Leaf 1,Section 1,10"), clicked)
    }

    @Test
    fun hotSiteType_countsAgainstTheTypedTotals() {
        val tree = show { v, t -> if (t == 0) TreeLevel1NodeViewBinder(v, "5") else TreeLevel2NodeViewBinder(v, "5") }
        // Type "5" divides by isFirstNum 7 instead of hskNum 40, and for a section by
        // typedTotalCount 4 instead of totalCount 10.
        assertEquals("12/7", text(row(tree, 0), R.id.item_count).toString())
        tap(tree, 0)
        assertEquals("3/4", text(row(tree, 1), R.id.item_count).toString())
    }

    @Test
    fun errorBookAndCollectBinders_showTheirCountsWithTheLabelSpan() {
        var tree = show { v, t ->
            when (t) { 0 -> TreeLevel1NodeErrorBookViewBinder(v); 1 -> TreeLevel2NodeErrorBookViewBinder(v)
                else -> TreeLevel3NodeErrorBookViewBinder(v) { id, _, _, _ -> clicked += id } }
        }
        // errorNum 5 over hskNum 40.
        assertEquals("5/40", text(row(tree, 0), R.id.item_count).toString())
        // Expands the chapter, then Section 1 at row 1, so row 2 is Leaf 1.
        tap(tree, 0); tap(tree, 1)
        val leaf = row(tree, 2)
        // Leaf 1's errorCount 1 sits below its label. The span covers the label and the line
        // break, four characters, not the number.
        assertEquals("答错：\n1", text(leaf, R.id.item_count_yes).toString())
        assertSpan(text(leaf, R.id.item_count_yes), 0, 4)
        assertEquals(View.GONE, leaf.findViewById<View>(R.id.item_count_no).visibility)
        leaf.performClick()
        assertEquals(listOf("l1"), clicked)

        // A second screen replaces the first for the collect binders.
        tree = show { v, t ->
            when (t) { 0 -> TreeLevel1NodeCollectViewBinder(v); 1 -> TreeLevel2NodeCollectViewBinder(v)
                else -> TreeLevel3NodeCollectViewBinder(v) { _, _, _, _ -> } }
        }
        assertEquals("3/40", text(row(tree, 0), R.id.item_count).toString())
        assertSpan(text(row(tree, 0), R.id.item_count), 0, 1)
        tap(tree, 0); tap(tree, 1)
        // Leaf 1's collectCount 2; here the span covers the three-character label only.
        assertEquals("收藏：2", text(row(tree, 2), R.id.item_count_yes).toString())
        assertSpan(text(row(tree, 2), R.id.item_count_yes), 0, 3)
    }
}
