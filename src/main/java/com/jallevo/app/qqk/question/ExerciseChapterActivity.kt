/*
 * Shows the chapter-practice tree for the type passed in the launching intent. The screen fetches
 * that type's chapters and turns them into nodes with TreeDataTransformer. It renders them in
 * exercise_frame and shows the summed question count. Tapping a third-level node sets chapter mode
 * in UserManager and opens ChapterActivity for a result. If that screen returns RESULT_EMPTY, a
 * dialog says the chapter has no questions. A failed fetch shows a dialog that closes this screen
 * when dismissed.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ChapterActivity
import com.jallevo.app.qqk.question.vip.VipErrorActivity
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeViewBinder
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.TreeNode
import kotlinx.android.synthetic.main.activity_exercise_chapter.*
import kotlinx.android.synthetic.main.include_toolbar.*

class ExerciseChapterActivity: BaseActivity() {

    // Defaults to the normal chapter type but is replaced in onCreate by the CHAPTER_TYPE extra,
    // which the callers must supply.
    private var chapterType: String = CHAPTER_COMM

    companion object {
        /**
         * Request code that lets onActivityResult recognise results coming back from
         * ChapterActivity.
         */
        internal const val OPEN_CHAPTER = 0
        const val CHAPTER_TYPE = "chapterType"

        //普通章节练习
        const val CHAPTER_COMM = "1"
        //易错易考章节练习
        const val CHAPTER_HOT_SITE = "5"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_chapter)
        //获取练习类型
        chapterType = intent.getStringExtra(CHAPTER_TYPE)

        // Only the two known types set a title; any other value keeps the layout's title, and only
        // the hot-site type makes the error-book icon visible.
        when(chapterType){
            CHAPTER_HOT_SITE -> {
                toolbar_title.text = "易考易错题"
                iv_right.visibility = View.VISIBLE
            }
            CHAPTER_COMM -> {
                toolbar_title.text = "章节练习"
            }

        }

        toolbar_back.setOnClickListener { finish() }

        iv_right.setImageResource(R.drawable.iv_error_icon)
        iv_right.setOnClickListener { startActivity(Intent(this,VipErrorActivity::class.java)) }

        // The first lambda handles the fetched chapter list and the trailing lambda handles a
        // failed request.
        ExerciseRepository.fetchChapters(chapterType,{ chapterList ->

            val rootNode = TreeNode.root()

            //转换接口返回的数据
            TreeDataTransformer.transformTreeData(rootNode, chapterList)

            // Clearing the frame first means a repeated success callback replaces the old tree
            // instead of stacking a second one.
            exercise_frame.removeAllViews()
            exercise_frame.addView(com.xf.androidtreeview.TreeView(rootNode, this, object : com.xf.androidtreeview.base.BaseNodeViewFactory() {
                override fun getNodeViewBinder(view: View?, viewType: Int): BaseNodeViewBinder {
                    // View types 0 and 1 get display-only binders, and every other view type gets
                    // the third-level binder, the only one that opens a chapter on tap.
                    return when (viewType) {
                        0 -> TreeLevel1NodeViewBinder(view,chapterType)
                        1 -> TreeLevel2NodeViewBinder(view,chapterType)
                        else -> TreeLevel3NodeViewBinder(view,chapterType) { exerciseId, title, parentTitle, questionCount ->
                            UserManager.setChapterMode(true)
                            // These extra names must match the keys ChapterActivity reads; the
                            // practice type is forwarded so it loads the same kind of questions.
                            val intent = Intent(this@ExerciseChapterActivity, ChapterActivity::class.java)
                            intent.putExtra("ARG_ID",exerciseId)
                            intent.putExtra("ARG_TITLE",title)
                            intent.putExtra("ARG_PARENT_TITLE",parentTitle)
                            intent.putExtra("ARG_TYPE",chapterType)
                            intent.putExtra("ARG_TOTAL_COUNT",questionCount)
                            // The result is checked in onActivityResult against OPEN_CHAPTER.
                            startActivityForResult(intent,OPEN_CHAPTER)
                        }
                    }
                }
            }).view)

            // Only top-level entries are summed. In the hot-site mode the error counts are added,
            // for example "3" and "4" give 7. Otherwise questionCount() is used, and each value
            // must parse as an integer or toInt() throws.
            var questionTotalCount = 0
            //如果没有题目,章节题数统计为0
            chapterList.forEach { chapter ->

                when(chapterType){
                    CHAPTER_HOT_SITE -> {
                        questionTotalCount += chapter.errorCount.toInt()
                    }
                    else -> {
                        questionTotalCount += chapter.questionCount().toInt()
                    }
                }

            }
            // The total is inserted as text into the format_question_total_count string resource.
            exercise_question_count.text = getString(R.string.format_question_total_count, questionTotalCount.toString())

        } ) {
            // On failure the dialog's callback finishes this activity, so the user is not left on
            // an empty tree.
            AppDialogUtils.show(this) { this@ExerciseChapterActivity.finish() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result code is ignored.
        if(requestCode == OPEN_CHAPTER &&
                resultCode == ChapterActivity.RESULT_EMPTY){

            AppDialogUtils.show(this,"本章节暂无练习题")

        }
    }
}
