/*
 * A ViewPager that ignores swipes while isCanScroll is false, by declining both to intercept and
 * to handle touch events; setting the current item in code still changes the page.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 功能：可禁止手势翻页的 ViewPager（ExerciseActivity 的 exercise_pager）
 */
class ExerciseViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isCanScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isCanScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = isCanScroll && super.onTouchEvent(ev)
}
