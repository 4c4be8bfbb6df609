/*
 * Base activity for a paged question exercise screen. onCreate inflates the subclass's toolbar,
 * optional bottom and optional cover layouts into fixed containers, wires the pager to one
 * question fragment per entry, fetches shared ad and share data once, then calls loadData.
 * Subclasses pass questions to setQuestionList, and showAllQuestion or showErrorQuestion rebuild
 * the pages from the full or wrong-answer list. The lists, flags and level info live in the
 * companion object, so every instance shares them and they outlive the activity. The counters and
 * levelPoint read whichever list isShowAllQuestion selects.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_exercise.*

/**
 * 功能：练习页面基类
 */
abstract class ExerciseActivity : BaseActivity() {
    /**
     * 功能：题目列表适配器实现类
     */
    inner class ExercisePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {

            // Returns the prebuilt fragment instance. getCount reads the same list, so positions
            // the pager asks for stay in range.
            return questionFragmentList[position]
        }

        override fun getCount(): Int = getQuestionCount()

        /**
         * POSITION_NONE makes every notifyDataSetChanged discard and re-request all pages. This
         * lets createFragment swap the whole page set and clearUserAnswer redraw cleared answers.
         */
        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
    }

    // Stays null until onCreate, so refreshQuestion does nothing if called earlier.
    private var mExercisePagerAdapter: ExercisePagerAdapter? = null

    // Holds the pages currently shown, one per displayed question. Only createFragment rebuilds
    // it.
    private val questionFragmentList = ArrayList<Fragment>()

    protected override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)

        exercise_toolbar_layout.removeAllViews()

        // Inflated without attaching, so the subclass callback can set up the view before it is
        // added to the container.
        val toolbarLayout = layoutInflater.inflate(getToolbarLayoutResId(),
                exercise_toolbar_layout,
                false)

        onToolbarLayoutCreated(toolbarLayout)

        exercise_toolbar_layout.addView(toolbarLayout)

        val bottomResId = getBottomLayoutResId()

        // Per the contract, zero or a negative id means no bottom view, and the container is
        // hidden instead.
        if (bottomResId > 0) {

            exercise_bottom_layout.visibility = View.VISIBLE

            exercise_bottom_layout.removeAllViews()

            val bottomLayout = layoutInflater.inflate(bottomResId,
                    exercise_bottom_layout,
                    false)

            onBottomLayoutCreated(bottomLayout)

            exercise_bottom_layout.addView(bottomLayout)
        } else {

            exercise_bottom_layout.visibility = View.GONE
        }

        mExercisePagerAdapter = ExercisePagerAdapter(supportFragmentManager)

        exercise_pager.adapter = mExercisePagerAdapter

        // Lets subclasses lock swiping so that paging only happens through showQuestionPage.
        exercise_pager.isCanScroll = isCanScrollQuestion()

        exercise_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {

                onQuestionPageChanged(position)
            }
        })

        val coverResId = getCoverLayoutResId()

        // The default id is 0, so no cover is inflated unless a subclass overrides
        // getCoverLayoutResId.
        if (coverResId > 0) {

            exercise_cover.removeAllViews()

            val coverLayout = layoutInflater.inflate(coverResId,
                    exercise_cover,
                    false)

            onCoverLayoutCreated(coverLayout)

            exercise_cover.addView(coverLayout)
        }

        // 广告数据尚未加载时请求
        if (parseAd == null) {

            // parseAd lives in the companion, so only the first screen to find it empty requests
            // it. Later screens reuse the result.
            ExerciseRepository.requestParseAd { parseAd = it }
        }

        // 分享地址尚未加载时请求
        if (shareUrl == null) {

            ExerciseRepository.requestShareUrl { shareUrl = it }
        }

        // Runs last, after the adapter is attached, so loadData can fill the questions and build
        // pages right away.
        loadData()
    }

    /**
     * 功能：获取练习页面标题栏
     */
    @LayoutRes
    abstract fun getToolbarLayoutResId(): Int

    /**
     * 功能：获取练习页面底部视图
     * 备注：若不需要底部视图，可返回0或负数
     */
    @LayoutRes
    abstract fun getBottomLayoutResId(): Int

    /**
     * 功能：获取覆盖页面视图
     */
    @LayoutRes
    open fun getCoverLayoutResId(): Int {

        return 0
    }

    /**
     * 功能：翻过最后一题后回调
     */
    open fun onShowAllQuestion() {
    }

    override fun onResume() {

        super.onResume()

        // Holds the screen on only while the activity is in the foreground. onPause turns it off
        // again.
        exercise_pager.keepScreenOn = true
    }

    override fun onPause() {

        super.onPause()

        exercise_pager.keepScreenOn = false
    }

    /**
     * 功能：加载数据
     */
    abstract fun loadData()

    /**
     * 功能：标题栏布局创建
     */
    abstract fun onToolbarLayoutCreated(view: View)

    /**
     * 功能：底部布局创建
     */
    abstract fun onBottomLayoutCreated(view: View)

    /**
     * 功能：覆盖布局创建
     */
    open fun onCoverLayoutCreated(view: View) {
    }

    /**
     * 功能：题目页切换
     */
    abstract fun onQuestionPageChanged(index: Int)

    /**
     * 功能：是否可以翻页
     */
    open fun isCanScrollQuestion(): Boolean {

        return true
    }

    /**
     * 功能：是否显示答案和解析
     */
    open fun isShowParse(): Boolean = true

    /**
     * 功能：设置试题列表
     */
    fun setQuestionList(newData: ArrayList<ExerciseQuestionResponse>) {

        // Only replaces the shared cached list. No pages exist until showAllQuestion builds them.
        questionList.clear()

        questionList.addAll(newData)
    }

    /**
     * 功能：获取题目数量
     */
    fun getQuestionCount(): Int {

        // Counts built pages, not cached questions, so it is 0 until createFragment has run.
        return questionFragmentList.size
    }

    /**
     * 功能：刷新题目
     */
    fun refreshQuestion() {

        mExercisePagerAdapter?.notifyDataSetChanged()
    }

    /**
     * 功能：根据试题列表创建题目页面
     */
    private fun createFragment(dataList: ArrayList<ExerciseQuestionResponse>) {

        // The first notify, made with an empty list, makes the pager drop the old pages before the
        // new set is added and shown by the second notify.
        questionFragmentList.clear()

        refreshQuestion()

        dataList.forEachIndexed { index, _ ->

            questionFragmentList.add(ExerciseQuestionFragment.newInstance(index))
        }

        refreshQuestion()

        // Reports the first page explicitly, so subclasses get the same callback for it as for
        // later page changes.
        onQuestionPageChanged(0)
    }

    /**
     * 功能：显示覆盖页面
     */
    fun showCover() {

        exercise_toolbar_layout.visibility = View.GONE

        exercise_bottom_layout.visibility = View.GONE

        exercise_pager.visibility = View.GONE

        exercise_cover.visibility = View.VISIBLE
    }

    /**
     * 功能：显示练习页面
     */
    fun hideCover() {

        exercise_toolbar_layout.visibility = View.VISIBLE

        exercise_bottom_layout.visibility = View.VISIBLE

        exercise_pager.visibility = View.VISIBLE

        exercise_cover.visibility = View.GONE
    }

    /**
     * 功能：是否显示全部题目
     */
    fun isShowAllQuestion(): Boolean {

        return isShowAllQuestion
    }

    /**
     * 功能：是否有错题
     */
    fun hasErrorQuestion(): Boolean {

        // Rebuilt from the full list on every call. It keeps answered-but-wrong questions and
        // leaves out unanswered ones. showErrorQuestion pages this list, so call this first.
        errorQuestionList.clear()

        questionList.forEach {

            if (it.isAnswered() && !it.isRight()) {

                errorQuestionList.add(it)
            }
        }

        return errorQuestionList.isNotEmpty()
    }

    /**
     * 功能： 显示错题列表
     */
    fun showErrorQuestion() {

        // The flag is set before the pages are built, so questionList() and the counters already
        // point at the error list.
        isShowAllQuestion = false

        createFragment(errorQuestionList)
    }

    /**
     * 功能：显示全部题目
     */
    fun showAllQuestion() {

        isShowAllQuestion = true

        createFragment(questionList)

        onQuestionEnd()
    }

    /**
     * 功能：显示全部题目后回调
     */
    open fun onQuestionEnd() {
    }

    /**
     * 功能：回到第一题
     */
    fun firstQuestionPage() {

        exercise_pager.setCurrentItem(0, false)
    }

    /**
     * 功能：显示题目
     */
    fun showQuestionPage(index: Int) {

        // An index one past the last page counts as paging off the end. With 20 pages, index 20
        // calls onShowAllQuestion, and indexes like -1 or 21 are ignored.
        if (index in 0 until questionFragmentList.size) {

            exercise_pager.setCurrentItem(index, false)
        } else if (index == questionFragmentList.size) {

            onShowAllQuestion()
        }
    }

    /**
     * 功能：清除用户答案
     */
    fun clearUserAnswer() {

        // Clears answers only in the list now shown, then redraws the pages so the cleared state
        // appears.
        questionList().forEach {

            it.setUserAnswer("")
        }

        refreshQuestion()
    }

    companion object {

        /**
         * 练习页面广告数据
         */
        internal var parseAd: AdsActivityResponse? = null

        /**
         * 是否显示全部题目
         */
        var isShowAllQuestion = false

        /**
         * 缓存全部的问题列表
         */
        private val questionList = ArrayList<ExerciseQuestionResponse>()

        /**
         * 缓存错误的问题列表
         */
        private val errorQuestionList = ArrayList<ExerciseQuestionResponse>()

        /**
         * The one switch between the two lists for the counters, levelPoint and clearUserAnswer.
         */
        internal fun questionList(): ArrayList<ExerciseQuestionResponse> = if (isShowAllQuestion) questionList else errorQuestionList

        /**
         * 功能：获取练习页面正确题数
         */
        internal fun questionCountRight(): String {

            // Counts are returned as strings, and levelPoint parses this one back to an Int.
            return questionList().count {
                it.isAnswered() && it.isRight()
            }.toString()
        }

        /**
         * 功能：获取练习页面答错题数
         */
        internal fun questionCountWrong(): String {

            return questionList().count {
                it.isAnswered() && !it.isRight()
            }.toString()
        }

        /**
         * 功能：获取练习页面未答题数
         */
        internal fun questionCountEmpty(): String {

            // Unanswered questions go here, while the right and wrong counts both need an answered
            // question.
            return questionList().count {
                !it.isAnswered()
            }.toString()
        }

        /**
         * 功能：清除全部题目
         */
        internal fun clearAllQuestion() {

            // Empties both question lists only. The ad, share URL, title and level fields keep
            // their values.
            questionList.clear()

            errorQuestionList.clear()
        }

        /**
         * 功能：按答对题数计算得分
         */
        internal fun levelPoint(): String {

            val rightCount = questionCountRight().toInt()

            // Scores by right answers: below 9 gives 0, 9–11 gives 1, 12–14 gives 2, and 15 or
            // more gives 3. For example, 13 right passes the 9 and 12 thresholds and scores 2. In
            // error mode, only the error list is counted.
            var levelPoint = if (rightCount >= 9) {
                1
            } else {
                0
            }

            if (rightCount >= 12) {

                levelPoint++
            }

            if (rightCount >= 15) {

                levelPoint++
            }

            return levelPoint.toString()
        }

        /**
         * 系列标题
         */
        internal var title: String = ""

        /**
         * 分享地址
         */
        internal var shareUrl: String? = null

        /**
         * 上一层级系列标题
         */
        internal var parentTitle: String = ""

        /**
         * 系列等级排序
         */
        internal var levelSort: Int = 0

        /**
         * 关卡 id
         */
        internal var levelId: String = ""
    }
}
