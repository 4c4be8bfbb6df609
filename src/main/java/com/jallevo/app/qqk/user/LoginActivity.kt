/*
 * Takes a phone number and password, checks them when the throttled login button fires, and posts
 * a message to a Handler that calls the login repository. On success, saveUserInfo stores the
 * response and sets a doctor type by build flavor. It then registers push tags, a push alias and
 * an analytics sign-in, opens the main screen or goal selection, and finishes with RESULT_OK. Both
 * failure callbacks close the loading dialog and show a toast.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import cn.jpush.android.api.JPushInterface
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.RegisterResponse
import com.qqk.chdoctor.BuildConfig
import com.qqk.chdoctor.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.include_toolbar.*
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * 登录界面.
 */
class LoginActivity : BaseActivity() {
    /**
     * Text watchers keep these two fields current; the click handler and MSG_LOGIN read them, not
     * the views.
     */
    private var inputPhoneNumber: String = ""
    private var inputPassword: String = ""
    /**
     * Created during construction, so it uses the main looper. Returning true marks MSG_LOGIN as
     * handled, and false passes any other code on.
     */
    private val handler: Handler = Handler(Handler.Callback {
        msg ->
        when(msg.what) {
            MSG_LOGIN -> {
                // Credentials are read when the message is processed, not when the button was
                // clicked. On success the loading dialog stays open until saveUserInfo closes it.
                ExerciseRepository.ProfileRepositoryImpl.login(inputPhoneNumber, inputPassword, UserManager.getHwOpenId(),
                        {
                            saveUserInfo(it)
                        },
                        { errorCode, errorMsg ->
                            AppDialogUtils.LoadingDialog.show(this, false)
                            // The server's message is shown as is; errorCode is not used.
                            ToastHelper.showToast(errorMsg, this)
                        },
                        {
                            AppDialogUtils.LoadingDialog.show(this, false)
                            ToastHelper.showToast("网络异常", this)
                        })

                true
            }
            else -> {
                false
            }
        }
    })
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_login)
        login_forget.setOnClickListener { startActivity(Intent(this, ForgetPasswordActivity::class.java)) }

        // throttleFirst lets the first click through and drops further clicks for two seconds, so
        // a quick double tap sends one request. The checks run in order (network, phone,
        // password), and only the first failing one shows a toast.
        RxView.clicks(login_action).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object : rx.functions.Action1<Void>{
                    override fun call(t: Void?) {
                        if (!ToastHelper.isNetworkAvailable(this@LoginActivity)) {
                            ToastHelper.showToast("请检查网络状况", this@LoginActivity)
                        }
                        else if (inputPhoneNumber.isBlank()) {
                            ToastHelper.showToast(getString(R.string.label_input_phone_number), this@LoginActivity)
                        }
                        else if (inputPassword.isBlank()) {
                            ToastHelper.showToast(getString(R.string.label_input_password), this@LoginActivity)
                        }
                        else {
                            AppDialogUtils.LoadingDialog.show(this@LoginActivity, true, "正在登录中...")
                            // The request starts from the handler after this click callback
                            // returns.
                            handler.sendEmptyMessage(MSG_LOGIN)
                        }
                    }
                })

        login_phone_number.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each watcher sets the button's enabled state from its own field only, so
                // whichever field changed last decides it.
                inputPhoneNumber = s.toString()
                login_action
                        .isEnabled = !TextUtils.isEmpty(inputPhoneNumber)
            }
        })

        login_password.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPassword = s.toString()
                login_action
                        .isEnabled = !TextUtils.isEmpty(inputPassword)
            }
        })
    }

    /**
     * Runs in the login success callback. The flavor's doctor type is set after the response is
     * saved, and the user id used below is read back from UserManager.
     */
    private fun saveUserInfo(response: RegisterResponse) {
        UserManager.saveUserInfo(response)
        // For QQKDoctor, a response type of 6 or 7 is kept and anything else becomes 6. The other
        // listed flavors always set a fixed type, and an unlisted flavor changes nothing here.
        when(BuildConfig.FLAVOR) {
            "QQKDoctor" -> {
                if (response.doctorType != "6" && response.doctorType != "7") {
                    UserManager.setDoctorType("6")
                    UserManager.setDoctorTypeName("执业中药师")
                }


            }
            "QQKChDoctor" -> {
                UserManager.setDoctorType("8")
                UserManager.setDoctorTypeName("中医执业/助理医师")
            }
             "QQKClinical" -> {
                UserManager.setDoctorType("4")
                UserManager.setDoctorTypeName("临床执业/助理医师")
            }
            "QQKVillage" -> {
                UserManager.setDoctorType("3")
                UserManager.setDoctorTypeName("乡村全科助理医师")
            }
           "QQKChWeDoctor" -> {
                UserManager.setDoctorType("9")
                UserManager.setDoctorTypeName("中西医执业/助理医师")
            }
            "QQKNurse" -> {
                UserManager.setDoctorType("12")
                UserManager.setDoctorTypeName("护士执业资格")
            }
        }

        var intent: Intent
        // An incomplete profile goes to goal selection with KEY_TARGET set to TARGET_MAIN instead
        // of to the main screen.
        if (UserManager.isProfileComplete()) {
            intent = Intent(this@LoginActivity, MainActivity::class.java)
        } else {
            intent = Intent(this@LoginActivity, ExamGoalActivity::class.java).putExtra("KEY_TARGET", "TARGET_MAIN")
        }
        MobclickAgent.onProfileSignIn(UserManager.getUserId())

        // Exactly one tag is registered: release or debug, chosen by the debug-mode check.
        val tags: MutableSet<String> = HashSet()
        if (!ToastHelper.isDebugMode(this)) {
            tags.add("release")
        } else {
            tags.add("debug")
        }

        // The numeric user id is the sequence argument of both push calls; the alias is the id
        // with the prefix qqk_.
        JPushInterface.setTags(this, UserManager.getUserId().toInt(), tags) //极光推送标签
        JPushInterface.setAlias(this, UserManager.getUserId().toInt(), "qqk_" + UserManager.getUserId()) //极光推送别名
        UserManager.persistLogin()
        AppDialogUtils.LoadingDialog.show(this, false)
        //记录用户登录行为
        ExerciseRepository.ProfileRepositoryImpl.logEvent("login", { })
        // RESULT_OK is set before finish, so a caller that started login for a result receives
        // success.
        startActivity(intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val TAG = "LoginActivity"

        /**
         * The only message code the handler acts on.
         */
        private const val MSG_LOGIN = 0
    }
}
