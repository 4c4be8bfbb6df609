/*
 * Acts as a pass-through screen that turns a push-notification URI into navigation and then
 * finishes itself. onCreate first requires a logged-in user and otherwise sends the user to
 * EntryActivity. It then reads the url_type and url_con query parameters and passes them to
 * jumpToActivity. That method maps the type, and for type "2" also the value, to a target activity
 * with an extra. With no intent data, or a type that matches nothing, the activity simply finishes
 * without opening anything.
 */
package com.huawei.android.hms.agent.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.jallevo.app.qqk.app.EntryActivity
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity

/**
 * 华为推送传进来的链接，跳转至对应页面
 *   url_type = 0 首页
 *   url_type = 1 证书名称，url_con为考试标识
 *   url_type = 2 资料名称，url_con例：yh
 *   url_type = 3 考课id
 *   url_type = 4 网址地址
 *   url_type = 5 试卷id
 *
 */
class HwNotificationActivity : BaseActivity() {

    companion object {
        /**
         * Tag used for the Log.e line that prints the received parameters.
         */
        const val TAG = "HwNotificationActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The login check runs before the URI is read, so a logged-out user loses the link target;
        // return stops the rest of onCreate from running after finish().
        if (!UserManager.isLoggedIn()){
            startActivity(Intent(this,EntryActivity::class.java))
            finish()
            return
        }

        // For a URI whose query is url_type=3&url_con=42, type is "3" and value "42", which opens
        // CourseDetailActivity with courseId "42".
        val data = intent.data
        if (data != null) {
            val url_type = data.getQueryParameter("url_type")
            val url_con = data.getQueryParameter("url_con")
            Log.e(TAG,"----------->$url_type-------------->$url_con")
            // A missing parameter becomes an empty string, which matches no branch, so the
            // activity just finishes.
            jumpToActivity(this,url_type ?: "",url_con ?: "")
        } else finish()
    }

    /**
     * 跳至新页面：根据不同的type,跳至不同的页面
     */
    private fun jumpToActivity(context: Context, type: String, value: String) {
        // Stays null when the type is unknown, or when type "2" carries a value that none of its
        // branches lists.
        var intent: Intent? = null
        when (type) {
            //首页
            "0" -> {
                intent = Intent(context, MainActivity::class.java)
            }
            //证书名称
            "1" -> {
                intent = Intent(context, ExamSignUpActivity::class.java)
                // The exam identifier is passed as a String under examId, exactly as it came from
                // url_con.
                intent.putExtra("examId", value)
            }
            //资料名称
            "2" -> {
                // Here the value selects the screen: jp, yh and shsh open AllCourseActivity with
                // type 1, 0 and 2; mock opens ExamActivity; gkk opens PublicLiveCourseActivity.
                when (value) {
                    "jp" -> {
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 1)
                    }
                    "yh" -> {
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 0)
                    }
                    "shsh" -> {
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 2)
                    }
                    "mock"->{
                        intent = Intent(context, ExamActivity::class.java)
                    }
                    "gkk"->{
                        intent = Intent(context, PublicLiveCourseActivity::class.java)
                    }
                }
            }
            //考课id
            "3" -> {
                intent = Intent(context, CourseDetailActivity::class.java)
                // Types "3" and "5" both use the key courseId but start different activities, each
                // receiving the raw String value.
                intent.putExtra("courseId", value)
            }
            //网址地址
            "4" -> {
                intent = Intent(context, WebActivity::class.java)
                // The address from url_con is handed on unchanged under KEY_URL.
                intent.putExtra("KEY_URL", value)
            }
            //试卷id
            "5" -> {
                intent = Intent(context, VipExamActivity::class.java)
                intent.putExtra("courseId", value)
            }
        }
        // finish() runs whether or not a target was started, so this screen never stays on the
        // back stack.
        if (intent != null) context.startActivity(intent)
        finish()
    }
}
