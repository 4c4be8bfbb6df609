/*
 * Shows the user's own profile page. onCreate wires each menu row to its screen and requests the
 * customer-service link. onStart refetches study totals and profile data each time the page
 * becomes visible. Profile data is saved to UserManager, and showUserInfo redraws the page from it
 * after each fetch, after an avatar upload and after an OK result from the profile screen. An OK
 * result from the settings screen is passed on to this page's caller, and the page then closes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.app.AppDialogUtils
import com.jallevo.app.qqk.app.SettingActivity
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.MyCourseActivity
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.jallevo.app.qqk.payment.GetDiamondActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.question.StudyRecordActivity
import com.jallevo.app.rx.base.image.ImagePicker
import com.qqk.chdoctor.R
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_user_center.*

class UserCenterActivity : BaseActivity() {

    // Assigned only when fetchPublicInfo calls back; a tap on the customer-service row before that
    // does nothing.
    private lateinit var consultUrl: String

    companion object {
        const val TAG = "UserCenterActivity"
        /**
         * Request codes that onActivityResult uses to tell which screen returned; they must stay
         * distinct.
         */
        private const val OPEN_PROFILE = 0
        private const val OPEN_SETTING = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_mine)

        toolbar_setting.setOnClickListener {
            startActivityForResult(Intent(this@UserCenterActivity, SettingActivity::class.java), OPEN_SETTING)
        }
        user_avatar.setOnClickListener {
            // The callback gets the picked images; an empty list, such as after a cancel, does
            // nothing. Only the first image is uploaded.
            ImagePicker.pick(this) {
                if (it.isNotEmpty()) {
                    // Only a picked image turns the dialog on; the upload callbacks turn it off.
                    AppDialogUtils.LoadingDialog.show(this, true)
                    val file = it[0]
                    // The first lambda runs on a successful upload and the trailing lambda on
                    // failure. Both hide the loading dialog.
                    ProfileRepositoryImpl.uploadAvatar(file, {
                        UserManager.avatarUrl = it.avatarUrl
                        // The upload result's userId is passed to updateAvatar, and the page is
                        // redrawn only after a fresh fetchUserInfo returns.
                        ProfileRepositoryImpl.updateAvatar(it.userId) {
                            ProfileRepositoryImpl.fetchUserInfo {
                                UserManager.saveUserInfo(it)
                                showUserInfo()
                            }
                        }
                        // This runs right after updateAvatar is called, without waiting for its
                        // callback or the later fetch.
                        AppDialogUtils.LoadingDialog.show(this, false)
                    }) {
                        AppDialogUtils.LoadingDialog.show(this, false)
                    }
                }
            }
        }

        user_doc.setTitle(R.string.label_my_document)
        user_doc.setIcon(R.drawable.ic_profile)
        user_doc.setOnClickListener {
            startActivityForResult(Intent(this@UserCenterActivity, UserProfileActivity::class.java), OPEN_PROFILE)
        }

        user_exam.setTitle(R.string.label_exam_goal)
        user_exam.setIcon(R.drawable.ic_flag)
        user_exam.setOnClickListener { startActivity(Intent(this@UserCenterActivity, ExamGoalActivity::class.java)) }

        user_diamond.setTitle(R.string.label_make_diamond)
        user_diamond.setIcon(R.drawable.ic_diamond)
        user_diamond.setOnClickListener { startActivity(Intent(this@UserCenterActivity, GetDiamondActivity::class.java)) }

        user_vip.setTitle(R.string.label_my_vip_power)
        user_vip.setIcon(R.drawable.ic_vip)
        // No action on click
        user_vip.setOnClickListener {
        }

        user_order.setTitle(R.string.label_my_order)
        user_order.setIcon(R.drawable.ic_order)
        user_order.setOnClickListener { startActivity(Intent(this@UserCenterActivity, OrderListActivity::class.java)) }

        user_coupon.setTitle(R.string.label_my_course)
        user_coupon.setIcon(R.drawable.lable_my_course)
        user_coupon.setOnClickListener {
            startActivity(Intent(this@UserCenterActivity, MyCourseActivity::class.java))
        }

        user_report.setTitle(R.string.label_learn_report)
        user_report.setIcon(R.drawable.mine_learn_report)
        user_report.setOnClickListener {
            startActivity(Intent(this@UserCenterActivity, StudyRecordActivity::class.java))
        }

        user_share.setTitle(R.string.label_recommend_to_friends)
        user_share.setIcon(R.drawable.ic_share)
        // The 5 is passed straight to ShareListDialogFragment; its meaning is set there.
        user_share.setOnClickListener { ShareListDialogFragment.newInstance(this, 5).show(supportFragmentManager, "ShareListDialogFragment") }

        user_cs.setTitle(R.string.label_online_customer_service)
        user_cs.setIcon(R.drawable.ic_custom_service)
        user_cs.setOnClickListener {
            // The isInitialized check keeps the lateinit field from throwing before
            // fetchPublicInfo has answered.
            if (::consultUrl.isInitialized) WebActivity.start(this@UserCenterActivity, consultUrl)
        }

        getCustomService()
    }

    override fun onStart() {
        super.onStart()

        // This runs on every onStart, so the counts refresh whenever the user comes back from any
        // of the screens opened here.
        ProfileRepositoryImpl.fetchTotalInfo(UserManager.getUserId()) {
            user_day_count.text = it.dayCount
            user_question_count.text = it.questionCount
            // An empty sunbeam count is shown as "0", while dayCount and questionCount are shown
            // exactly as returned.
            user_sunbeam_count.text = if (it.sunbeamCount == "") "0" else it.sunbeamCount
        }
        //更新个人信息
        ProfileRepositoryImpl.fetchUserInfo {
            UserManager.saveUserInfo(it)
            showUserInfo()
        }
    }

    private fun getCustomService() {
        ProfileRepositoryImpl.fetchPublicInfo {
            // The stored user name is added as a username query parameter. It is read when the
            // callback runs, not when the request is made.
            consultUrl = it.url + "?username=" + UserManager.userName
        }
    }

    private fun showUserInfo() {
        // Both branches pass R.drawable.user_avatar as the fallback image.
        if (UserManager.avatarUrl.equals("")) {
            ImageLoader.loadImage(user_avatar, "", R.drawable.user_avatar)
        } else {
            ImageLoader.loadImage(user_avatar, UserManager.avatarUrl, R.drawable.user_avatar)
        }
        // If the nickname is empty, the account user name is shown instead.
        user_nick_name.text = if (UserManager.getNickName().isEmpty()) UserManager.userName else UserManager.getNickName()
        user_diamond_count.text = UserManager.diamondCount
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            OPEN_PROFILE ->
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK from the profile screen triggers a redraw from UserManager;
                    // other results leave the page as it is.
                    showUserInfo()
                }
            OPEN_SETTING ->
                if (resultCode == Activity.RESULT_OK) {
                    // The settings screen's OK result is forwarded to this activity's caller
                    // before this page closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
        }
        // Every result, including the two handled above, is also passed to UMShareAPI so it can
        // receive results from share flows started by the share dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
