/*
 * Collects a nickname, password and invite code for the phone number passed in the launching
 * intent, checks them locally, and registers the account through ProfileRepositoryImpl.register.
 * On success it saves the returned user info, opens ExamGoalActivity for a result, signs the user
 * in to analytics, sets push tags and alias, persists the login and logs a login event, then
 * returns RESULT_OK and closes. A RESULT_OK that comes back from ExamGoalActivity under request
 * code 0 is also passed on to this screen's caller.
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
import cn.jpush.android.api.JPushInterface
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.RegisterResponse
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.qqk.chdoctor.R
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Register Info.
 */
class RegisterInfoActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which the caller passes the phone number; it is shown read-only
         * and sent with the registration.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)

        // toolbar
        val toolbarBack = findViewById<ImageView>(R.id.toolbar_back)
        toolbarBack.setOnClickListener { finish() }
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.label_register_info)

        // A missing extra gives an empty string, which is shown and sent to register as it is;
        // nothing here rejects it.
        val phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""
        val registerPhoneNumber = findViewById<TextView>(R.id.register_phone_number)
        registerPhoneNumber.text = phoneNumber

        // Both watchers set the done button from the field just edited only, so its enabled state
        // follows whichever field changed last; the click handler checks both values again.
        findViewById<EditText>(R.id.register_nick_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val done = findViewById<Button>(R.id.register_done)
                done.isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        findViewById<EditText>(R.id.register_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val done = findViewById<Button>(R.id.register_done)
                done.isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        val registerDone = findViewById<Button>(R.id.register_done)
        // throttleFirst passes the first tap and drops further taps for one second, which limits
        // duplicate register requests.
        RxView.clicks(registerDone).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Values are trimmed before the checks, so "  ab  " counts as 2 characters and
                    // a password made only of spaces is treated as empty; the invite code is
                    // trimmed but never checked.
                    val nickName = findViewById<EditText>(R.id.register_nick_name).text.toString().trim()
                    val password = findViewById<EditText>(R.id.register_password).text.toString().trim()
                    val inviteCode = findViewById<EditText>(R.id.register_invite_code).text.toString().trim()

                    // Checks run in order and stop at the first failure with a toast: the nickname
                    // must be non-empty and at most 12 characters, then the password must be 6 to
                    // 20 characters inclusive.
                    if (nickName.isEmpty()) {
                        ToastHelper.showToast("昵称不能为空", this@RegisterInfoActivity)
                        return@subscribe
                    }

                    if (nickName.length > 12) {
                        ToastHelper.showToast("昵称不能超过12字符", this@RegisterInfoActivity)
                        return@subscribe
                    }

                    if (password.isEmpty()) {
                        ToastHelper.showToast("密码不能为空", this@RegisterInfoActivity)
                        return@subscribe
                    }

                    if (password.length < 6) {
                        ToastHelper.showToast("密码至少6个字符", this@RegisterInfoActivity)
                        return@subscribe
                    }

                    if (password.length > 20) {
                        ToastHelper.showToast("密码不能超过20个字符", this@RegisterInfoActivity)
                        return@subscribe
                    }


                    val hwOpenId = UserManager.getHwOpenId()
                    // Falls back to "QqkSite" when the analytics channel is null.
                    val channel = AnalyticsConfig.getChannel(this@RegisterInfoActivity) ?: "QqkSite"
                    val appType = UserManager.getPayAppType()

                    // The three callbacks handle success, a failure whose server message is shown
                    // as a toast, and a network error that shows a fixed toast.
                    ProfileRepositoryImpl.register(phoneNumber,
                            nickName,
                            password,
                            hwOpenId,
                            channel,
                            appType,
                            inviteCode,
                            { registerResponse: RegisterResponse ->
                                UserManager.saveUserInfo(registerResponse)

                                // Request code 0 is the one onActivityResult matches to pass
                                // RESULT_OK on.
                                val intent = Intent(this@RegisterInfoActivity, ExamGoalActivity::class.java)
                                intent.putExtra("KEY_TARGET", "TARGET_MAIN")
                                startActivityForResult(intent, 0)

                                // Every step from here uses the user id, so saveUserInfo
                                // must run before them.
                                MobclickAgent.onProfileSignIn(UserManager.getUserId())

                                // jPush
                                val tags: MutableSet<String> = HashSet()
                                // Exactly one tag is set, release or debug, depending on
                                // ToastHelper.isDebugMode.
                                if (!ToastHelper.isDebugMode(this@RegisterInfoActivity)) {
                                    tags.add("release")
                                } else {
                                    tags.add("debug")
                                }
                                // The user id is parsed with toInt() to serve as the push sequence
                                // number; a non-numeric or out-of-range id throws here, before
                                // persistLogin runs.
                                JPushInterface.setTags(this@RegisterInfoActivity, UserManager.getUserId().toInt(), tags)
                                // The same id supplies the sequence and the alias, so id 123 gives
                                // sequence 123 and alias qqk_123.
                                JPushInterface.setAlias(this@RegisterInfoActivity, UserManager.getUserId().toInt(), "qqk_" + UserManager.getUserId())

                                UserManager.persistLogin()

                                // The completion callback of logEvent is empty, so its outcome
                                // does not affect closing this screen.
                                ExerciseRepository.ProfileRepositoryImpl.logEvent("login") { }

                                // Tells the caller that registration succeeded and closes this
                                // screen once all the login steps above have run.
                                setResult(Activity.RESULT_OK)
                                finish()
                            },
                            { _, msg ->
                                ToastHelper.showToast(msg, this@RegisterInfoActivity)
                            },
                            {
                                ToastHelper.showToast("网络异常", this@RegisterInfoActivity)
                            })

                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK under request code 0, the ExamGoalActivity launch, is passed on to this
        // screen's caller; any other result leaves the screen open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
