/*
 * Collects a phone number for password recovery and hands it to SmsVerifyActivity for the SMS
 * check. The text watcher keeps inputPhoneNumber in step with the field and enables the next
 * button only when the text is not empty. The button then checks the format with
 * ToastHelper.isPhoneNumber before launching the check. When the verify screen reports RESULT_OK,
 * this screen passes RESULT_OK on to its own caller and closes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R

class ForgetPasswordActivity : BaseActivity() {

    /**
     * Holds the field's current text, updated on every change; starts empty.
     */
    private var inputPhoneNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)

        findViewById<ImageView>(Id.toolbar_back).setOnClickListener { finish() }
        val toolbarTitle = findViewById<TextView>(Id.toolbar_title)
        toolbarTitle.setText(R.string.label_retrieve_password)

        findViewById<Button>(Id.forget_next).setOnClickListener {
            if (ToastHelper.isPhoneNumber(inputPhoneNumber)) {
                val intent = Intent(this@ForgetPasswordActivity, SmsVerifyActivity::class.java)
                intent.putExtra("KEY_PHONE_NUMBER", inputPhoneNumber)
                // Request code 0 is the one onActivityResult matches; the number travels under the
                // "KEY_PHONE_NUMBER" extra.
                startActivityForResult(intent, 0)
            } else {
                ToastHelper.showToast(getString(R.string.label_error_phone_number_tip), this@ForgetPasswordActivity)
            }
        }

        findViewById<EditText>(Id.forget_phone_number).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                findViewById<Button>(Id.forget_next).isEnabled = !TextUtils.isEmpty(inputPhoneNumber)
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results leave this screen open so the number can be edited again.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
