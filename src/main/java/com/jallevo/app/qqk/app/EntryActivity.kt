package com.jallevo.app.qqk.app

import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.user.RegisterActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_entry.*

/**
 * Launcher: a saved login goes straight to the home screen, otherwise the user chooses login or register.
 */
class EntryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved login skips this screen: finish() keeps it off the back stack, and return skips
        // setContentView so the layout is never inflated.
        if (UserManager.isLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_entry)
        // Login and register open on top of this screen, which stays so onRestart can close it
        // once a login exists.
        entry_login.setOnClickListener { startActivity(Intent(this, LoginActivity::class.java)) }
        entry_register.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from a login or register that succeeded.
        if (UserManager.isLoggedIn()) finish()
    }
}
