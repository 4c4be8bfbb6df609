/*
 * Lets the user set a new password for the phone number given in the launching intent. Two text
 * watchers copy the new and confirm fields into member strings as they change. The throttled click
 * handler checks those strings and calls ProfileRepositoryImpl.resetPassword, which returns
 * RESULT_OK to the caller on success.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.qqk.chdoctor.R
import java.util.concurrent.TimeUnit

/**
 * Reset Password.
 */
class ResetPasswordActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the phone number whose password is reset.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    /**
     * These fields hold the last text seen by the watchers below; the click handler reads them
     * instead of the views, and unlike registration it does not trim them.
     */
    private var phoneNumber = ""
    private var inputPassword = ""
    private var inputPasswordConfirm = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        // toolbar
        val toolbarBack = findViewById<ImageView>(R.id.toolbar_back)
        toolbarBack.setOnClickListener { finish() }
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.label_reset_password)

        // A missing extra leaves an empty phone number, which is passed unchanged to
        // resetPassword.
        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""

        val resetDone = findViewById<Button>(R.id.reset_done)
        // Taps after the first are ignored for two seconds.
        RxView.clicks(resetDone).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // The length must be 6 to 20 inclusive, so 5 characters are rejected and 20
                    // accepted; this check runs before the match check.
                    if (inputPassword.length < 6 || inputPassword.length > 20) {
                        ToastHelper.showToast(getString(R.string.label_input_password_limit), this@ResetPasswordActivity)
                        return@subscribe
                    }

                    if (inputPassword != inputPasswordConfirm) {
                        ToastHelper.showToast(getString(R.string.label_input_different_password), this@ResetPasswordActivity)
                        return@subscribe
                    }

                    // On success the caller gets RESULT_OK and this screen closes; a failure shows
                    // the returned message and leaves the inputs as they are.
                    ProfileRepositoryImpl.resetPassword(phoneNumber,
                            inputPassword,
                            {
                                setResult(Activity.RESULT_OK)
                                finish()
                            },
                            { _, msg ->
                                ToastHelper.showToast(msg, this@ResetPasswordActivity)
                            })
                }

        findViewById<EditText>(R.id.reset_new_password_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each watcher enables the button from its own field only, so the enabled state
                // follows whichever field changed last.
                inputPassword = s.toString()
                val done = findViewById<Button>(R.id.reset_done)
                done.isEnabled = !TextUtils.isEmpty(inputPassword)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        findViewById<EditText>(R.id.reset_confirm_password_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordConfirm = s.toString()
                val done = findViewById<Button>(R.id.reset_done)
                done.isEnabled = !TextUtils.isEmpty(inputPasswordConfirm)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

}
