/*
 * Hosts the wrong-question book screen: a toolbar with a fixed Chinese title, a back arrow, and an
 * ExerciseCenterFragment built with the TYPE_VIP_ERROR type, placed in fl_container.
 */
package com.jallevo.app.qqk.question.vip

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.ExerciseCenterFragment
import com.qqk.chdoctor.R

class VipErrorActivity :BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_error)
        val title = findViewById<TextView>(Id.toolbar_title)
        title.text = "错题本"
        // The back arrow only finishes this activity, which returns to whatever screen launched
        // it.
        findViewById<ImageView>(Id.toolbar_back).setOnClickListener{
            finish()
        }
        // Added only on a fresh start; after a recreation the restored fragment is already in
        // fl_container.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().also {
            it.add(R.id.fl_container, ExerciseCenterFragment.newInstance("TYPE_VIP_ERROR"))
        }.commit()
    }
}
