/*
 * Shows the settings screen. The toolbar's back button closes it, one row opens AboutActivity, and
 * logout clears the saved login through UserManager before finishing.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.include_toolbar.*

/**
 * Settings: the row to AboutActivity and log out, which clears the saved login and returns RESULT_OK.
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_setting)

        setting_about.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        setting_logout.setOnClickListener {
            UserManager.logout()
            // RESULT_OK lets the screen that opened this one tell a logout from a plain back
            // press, which leaves RESULT_CANCELED.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
