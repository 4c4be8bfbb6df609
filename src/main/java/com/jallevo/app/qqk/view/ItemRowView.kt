/*
 * Builds a horizontal row from view_item_row inflated into itself. Each setter looks up its child
 * by id on every call and fills the title, icon or value.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qqk.chdoctor.R

/**
 * One row of the user centre and the profile: optional icon, title, value and an arrow.
 */
class ItemRowView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Passing this as the root attaches the inflated children to this row, which is what lets
        // the setters find them with findViewById.
        View.inflate(context, R.layout.view_item_row, this)
    }

    fun setTitle(@StringRes title: Int) {
        findViewById<TextView>(R.id.item_row_title).setText(title)
    }

    fun setIcon(@DrawableRes icon: Int) {
        val iconView = findViewById<ImageView>(R.id.item_row_icon)
        iconView.setImageResource(icon)
        // setIcon makes the icon visible, and no method here hides it again.
        iconView.visibility = View.VISIBLE
    }

    fun setItemValue(value: String) {
        findViewById<TextView>(R.id.item_row_value).text = value
    }
}
