/*
 * Verifies a phone number by SMS code before opening a password reset screen. The number arrives
 * in the launching intent and is sent to the repository twice: once to send a code and once, with
 * the typed code, to check it. A successful send starts a 60-second countdown that disables the
 * send button. A successful check opens ResetPasswordActivity, and its OK result is passed back to
 * this screen's caller.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_sms_verify.*
import kotlinx.android.synthetic.main.include_toolbar.*
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class SmsVerifyActivity : BaseActivity() {

    companion object {
        /**
         * The same key is used to read the number from the launching intent and to pass it on to
         * ResetPasswordActivity.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    /**
     * Empty means no number was supplied, and onCreate then finishes, so the click handlers only
     * run with a non-empty number.
     */
    private var phoneNumber: String = ""
    /**
     * Refreshed on every text change, so the next-button handler reads the latest typed code.
     */
    private var inputVerifyCode: String = ""

    /**
     * Runs for 60 s and ticks every second. Integer division drops the fraction, so 42500 ms left
     * shows 42.
     */
    private val sendCodeTimer = object : CountDownTimer(
            60 * 1000L,
            1000L)
    {
        override fun onTick(millisUntilFinished: Long) {
            sms_send_code.isEnabled = false
            sms_send_code.text = getString(
                     R.string.format_resend_on_second,
                    millisUntilFinished / 1000
            )
        }

        // Re-enabling lets the user request another code once the wait is over.
        override fun onFinish() {
            sms_send_code.isEnabled = true
            sms_send_code.text = getString(R.string.label_send_code)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_verify)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_sms_verify)
        // A missing extra becomes an empty string through the elvis operator, which is then
        // rejected just below.
        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            // The return keeps the listeners below from being bound on an activity that is already
            // finishing.
            return
        }

        /* 获取验证码按钮 */
        RxView.clicks(sms_send_code)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(t: Void?) {
                        // The countdown starts only in the success callback, so a failed send
                        // leaves the button enabled. throttleFirst drops repeat taps within 2
                        // seconds.
                        ExerciseRepository.ProfileRepositoryImpl.let { instance ->
                            instance.sendVerifyCode(
                                    phoneNumber,
                                    callback = {
                                        sendCodeTimer.start()
                                        ToastHelper.showToast(
                                                getString(R.string.label_verify_code_sent),
                                                this@SmsVerifyActivity)
                                    },
                                    errorCallback = { _, msg ->
                                        ToastHelper.showToast(msg, this@SmsVerifyActivity)
                                    })
                        }
                    }
                })

        /* 验证码输入 */
        sms_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputVerifyCode = s.toString()
                // A whitespace-only code still enables the button here, and the click handler
                // rejects it with isBlank.
                sms_next.isEnabled = !TextUtils.isEmpty(inputVerifyCode)
            }
        })

        /* 手机验证 */
        RxView.clicks(sms_next)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(t: Void?) {
                        if (inputVerifyCode.isBlank()) {
                            ToastHelper.showToast(getString(R.string.label_input_verify_code), this@SmsVerifyActivity)
                        } else {
                            // The reset screen opens only after the server accepts the code. On
                            // failure the message is shown in a dialog and the user stays here.
                            ExerciseRepository.ProfileRepositoryImpl.checkVerifyCode(
                                    phone = phoneNumber,
                                    verifyCode = inputVerifyCode,
                                    callback = {
                                        Intent(this@SmsVerifyActivity, ResetPasswordActivity::class.java)
                                                .also {
                                                    it.putExtra(KEY_PHONE_NUMBER, phoneNumber)
                                                    // Request code 0 must match the check in
                                                    // onActivityResult.
                                                    startActivityForResult(it, 0)
                                                }
                                    },
                                    errorCallback = { _: Int, msg: String ->
                                        AppDialogUtils.show(this@SmsVerifyActivity, msg)
                                    })
                        }
                    }
                })
    }

    // Leaving before the countdown ends stops it.
    override fun onDestroy() {
        sendCodeTimer.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /* 密码重置成功 */
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // On a successful reset, OK is passed to the caller and this screen closes. Any other
            // result leaves the user here to retry.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
