/*
 * Drives a phone-number screen that either registers a new account or binds a phone, depending on
 * an integer extra read in onCreate. The send button asks the repository for a code and starts a
 * 60-second countdown. The done button asks the repository to check the code. Both requests go
 * through a Handler as messages, so they run after the click handler returns. A successful check
 * opens RegisterInfoActivity with request code 0, and an OK result from it finishes this screen
 * with OK as well.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.android.synthetic.main.include_toolbar.*
import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity() {

    companion object {
        private const val MSG_SEND_CODE = 0
        private const val MSG_VERIFY_CODE = 1
        const val SOURCE_TYPE = "sourceType"
    }

    /**
     * Built without a Looper, so it uses the Looper of the thread that constructs the activity.
     * Returning true marks a message as handled, and any other what value is reported as
     * unhandled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_SEND_CODE -> {
                // On failure the countdown is cancelled and onFinish is called by hand, because
                // cancel alone does not run it. This re-enables the send button at once instead of
                // leaving it locked for the rest of the minute.
                ExerciseRepository.ProfileRepositoryImpl.sendVerifyCode(inputPhoneNumber, callback = {
                    ToastHelper.showToast("验证码已发送", this@RegisterActivity)
                }, errorCallback = { _, message ->
                    ToastHelper.showToast(message, this@RegisterActivity)
                    sendCodeTimer.cancel()
                    sendCodeTimer.onFinish()
                })
                true
            }
            MSG_VERIFY_CODE -> {
                // Reads the phone and code fields as they are when the message is handled. On
                // success the phone number is passed on under KEY_PHONE_NUMBER, and request code 0
                // is the value onActivityResult checks.
                ExerciseRepository.ProfileRepositoryImpl.checkVerifyCode(inputPhoneNumber, inputVerifyCode,
                        callback = {
                            AppDialogUtils.LoadingDialog.show(this@RegisterActivity, false)
                            val intent = Intent(this@RegisterActivity, RegisterInfoActivity::class.java)
                            intent.putExtra("KEY_PHONE_NUMBER", inputPhoneNumber)
                            startActivityForResult(intent, 0)
                        },
                        errorCallback = { _, message ->
                            ToastHelper.showToast(message, this@RegisterActivity)
                            AppDialogUtils.LoadingDialog.show(this@RegisterActivity, false)
                        })
                true
            }
            else -> {
                false
            }
        }
    })
    private var sourceType = 0

    /**
     * 用户输入的手机号
     */
    private var inputPhoneNumber = ""

    /**
     * 用户输入的验证码
     */
    private var inputVerifyCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Falls back to 0, the register mode, when the extra is absent.
        sourceType = intent.getIntExtra(SOURCE_TYPE, 0)

        toolbar_back.setOnClickListener {
            finish()
        }
        // 0 为注册，其他为绑定手机号
        if (sourceType == 0) {
            findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_register)
            findViewById<Button>(R.id.register_done).text = "注册"
            findViewById<TextView>(R.id.register_protocol_label).visibility = View.VISIBLE
            findViewById<TextView>(R.id.register_protocol).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.toolbar_title).text = "绑定手机号"
            findViewById<Button>(R.id.register_done).text = "立即绑定"
            findViewById<TextView>(R.id.register_protocol_label).visibility = View.GONE
            findViewById<TextView>(R.id.register_protocol).visibility = View.VISIBLE
        }
        // Only queues MSG_VERIFY_CODE after showing the loading dialog with true; both of the
        // handler's callbacks make the same call with false.
        register_done.setOnClickListener {
            AppDialogUtils.LoadingDialog.show(this@RegisterActivity, true, "正在提交...")
            handler.sendEmptyMessage(MSG_VERIFY_CODE)
        }
        register_done.isEnabled=false
        register_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Clearing the code field here fires the code watcher, which disables the done button.
            // The line after it runs last, so the final state depends only on whether the phone
            // text is blank.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                register_phone_number.error = null
                register_verify_code.setText(null)
                register_done.isEnabled=inputPhoneNumber.isNotBlank()
            }
        })
        register_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputVerifyCode = s.toString()
                // Re-evaluated on every code edit, so here the button follows the code field
                // alone, not the phone.
                register_done.isEnabled=inputVerifyCode.isNotBlank()
            }
        })
        register_verify_code.isEnabled = false
        // throttleFirst lets only the first click in each 2-second window through, so a quick
        // double tap sends one request.
        RxView.clicks(register_send_code).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            // The code field is unlocked only for a number that passes the check; otherwise both
            // it and the done button are disabled.
            if (ToastHelper.isPhoneNumber(inputPhoneNumber)) {
                register_verify_code.isEnabled = true

                handler.sendEmptyMessage(MSG_SEND_CODE)
                sendCodeTimer.start()
            } else {
                register_verify_code.isEnabled = false
                register_done.isEnabled=false
                ToastHelper.showToast(getString(R.string.label_error_phone_number_tip), this@RegisterActivity)
            }
        }
        val protocolTip = getString(R.string.label_protocol_tip) + getString(R.string.label_protocol)
        val spannable = SpannableString(protocolTip)
        // Colours the text from the opening 《 up to, but not including, the closing 》, because the
        // span end is exclusive.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), protocolTip.indexOf("《"), protocolTip.indexOf("》"), 0)
        findViewById<TextView>(R.id.register_protocol_label).text = spannable
        findViewById<TextView>(R.id.register_protocol_label).setOnClickListener {
            WebActivity.start(this@RegisterActivity, protocolUrl)
        }

        //登陆
        val loginTip = "已有示例考试账户,去登录"
        val mSpannable = SpannableString(loginTip)
        // Colours the text from 去 through to the end, that is 去登录.
        mSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), loginTip.indexOf("去"), loginTip.length, 0)
        findViewById<TextView>(R.id.register_protocol).text = mSpannable
        findViewById<TextView>(R.id.register_protocol).setOnClickListener {
            AppDialogUtils.LoadingDialog.show(this@RegisterActivity, false)
            finish()
        }
    }

    /**
     * Runs for 60 seconds with one tick per second. The label shows whole seconds by integer
     * division, so 59,500 ms left reads as 59.
     */
    private val sendCodeTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            findViewById<Button>(R.id.register_send_code).isEnabled = true
            findViewById<Button>(R.id.register_send_code).text = getString(R.string.label_send_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.register_send_code).isEnabled = false
            findViewById<Button>(R.id.register_send_code).text = getString(R.string.format_resend_on_second, millisUntilFinished / 1000)
        }
    }

    /**
     * Filled asynchronously in onStart and read when the protocol label is tapped.
     */
    private var protocolUrl = ""

    // Leaving before the countdown ends stops it.
    override fun onDestroy() {
        sendCodeTimer.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Fetched again on each start, so coming back from another screen refreshes the protocol
        // link.
        ExerciseRepository.ProfileRepositoryImpl.fetchPublicInfo {
            protocolUrl = it.protocolUrl
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the request code used in the verify callback; any other result leaves this
        // screen open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
