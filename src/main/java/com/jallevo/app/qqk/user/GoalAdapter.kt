/*
 * Feeds the exam goal rows to a RecyclerView and styles each row as chosen or not. Callers fill
 * the list with setGoalList, or add one item at a time with setExamGoal. They read an item back by
 * row with examGoal and mark a row with selectPostion. Each of these changes calls
 * notifyDataSetChanged, so every visible row is rebound. The click listener is handed to each
 * GoalViewHolder.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener
import com.qqk.chdoctor.R

class GoalAdapter (private val activity: Activity, private val listener: OnRecyclerViewItemClickListener)
    : RecyclerView.Adapter<GoalViewHolder>() {

    private val goalList: ArrayList<ExamCategoryResponse>
    /**
     * -1 matches no row, so nothing is marked selected until selectPostion is called.
     */
    private var selectedPosition: Int = -1

    init {
        goalList = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : GoalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_learning_goal, parent, false)
        return GoalViewHolder(view, this.listener)
    }

    override fun getItemCount(): Int {
        return goalList.size
    }

    override fun onBindViewHolder(holder: GoalViewHolder, position: Int) {
        holder.bindGoalView(position)
    }

    /**
     * An extension property that returns a lambda, so holder.bindGoalView(position) reads goalList
     * and the selection at bind time; a row whose root view is not a TextView is left unstyled.
     */
    private val RecyclerView.ViewHolder.bindGoalView: (position: Int) -> Unit
        get() = {
            if (itemView is TextView) {
                val view = itemView as TextView
                view.text = goalList[it].name

                if (selectedPosition == it) {
                    view.setTextColor(getActivity().resources.getColor(R.color.color_white))
                    view.setBackgroundResource(R.drawable.bg_button_enable)
                } else {
                    view.setTextColor(getActivity().resources.getColor(R.color.color_FF00B956))
                    view.setBackgroundResource(R.drawable.bg_button_border)
                }

                // Runs after the selectedPosition check and sets both color and background again,
                // so a row's final look follows whether its name equals
                // UserManager.getExamGoalName().
                if (UserManager.getExamGoalName() == goalList[it].name) {
                    view.setTextColor(getActivity().resources.getColor(R.color.color_white))
                    view.setBackgroundResource(R.drawable.bg_button_enable)
                } else {
                    view.setTextColor(getActivity().resources.getColor(R.color.color_FF00B956))
                    view.setBackgroundResource(R.drawable.bg_button_border)
                }
            }
        }

    fun getActivity() : Activity {
        return this.activity
    }

    fun setGoalList(list : ArrayList<ExamCategoryResponse>) {
        goalList.clear()
        goalList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so adding the same category twice lists it twice.
     */
    fun setExamGoal(item: ExamCategoryResponse) {
        goalList.add(item)
        notifyDataSetChanged()
    }

    fun examGoal(position: Int) : ExamCategoryResponse {
        return goalList[position]
    }

    fun selectPostion(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
