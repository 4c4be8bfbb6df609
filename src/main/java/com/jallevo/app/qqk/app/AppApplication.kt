/*
 * Sets up process-wide services at app start: MMKV storage, Umeng analytics and sharing, vendor
 * push, Huawei services, payment channels and CC live. Two switches pick what gets used.
 * BuildConfig.FLAVOR picks one product's key group from the companion, and the string from
 * ToastHelper.getChannel() picks the push and payment vendor. Clicks on Mi and Oppo pushes arrive
 * through PushEventListener callbacks, and jumpToActivity turns each type and value pair into a
 * screen after a login check. Registration tokens from those clients are stored by the two token
 * listener classes.
 */
package com.jallevo.app.qqk.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.live.CcLiveManager
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.qqk.chdoctor.BuildConfig
import com.squareup.leakcanary.LeakCanary
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.xf.pay.PayFactory
import com.xf.pay.PayType
import com.xf.pushsdk.PushHub
import com.xf.pushsdk.listener.PushEventListener

/**
 * Application.onCreate runs on the main thread, so every init step below runs synchronously there
 * and any slow SDK setup delays launch.
 */
class AppApplication : Application() {

    companion object {
        private const val TAG = "AppApplication"
        /**
         * Static handle to the running instance. It is null until onCreate assigns it, and the CC
         * live, Huawei and Umeng scenario calls read it, so they must stay after that assignment.
         */
        var appApplication: AppApplication? = null

        //QQK
        const val UMENG_APPKEY_QQK = "YOUR_UMENG_APPKEY_QQK"

        /**
         * The QQK group has no _HW WeChat pair, so the QQK branch of initUmengShare always uses
         * WX_APPID and WX_APPSECRET.
         */
        const val QQ_APPKEY = "YOUR_QQ_APPKEY"
        const val QQ_APPID = "YOUR_QQ_APPID"

        /**
         * WX_APPID serves both WeChat sharing in initUmengShare and WeChat pay registration in
         * initVivoPayService for the QQK flavor.
         */
        const val WX_APPSECRET = "YOUR_WX_APPSECRET"
        const val WX_APPID = "YOUR_WX_APPID"

        const val SinaWeibo_APPSECRET = "YOUR_SINAWEIBO_APPSECRET"
        const val SinaWeibo_APPKEY = "YOUR_SINAWEIBO_APPKEY"

        //小米推送
        const val Mi_APPID = "YOUR_MI_APPID"
        /**
         * Mi_APPID is used twice: to register Mi push in initOVMIpush and to register MIPAY in
         * initMiPayService, both only for channel "5".
         */
        const val Mi_APPKEY = "YOUR_MI_APPKEY"
        //oppo推送
        const val OPPO_APPKEY = "YOUR_OPPO_APPKEY"
        /**
         * Passed to the Oppo push register call, which runs only for channel "2" on devices where
         * the Oppo client reports support.
         */
        const val OPPO_APPSECRET = "YOUR_OPPO_APPSECRET"

        //临床助手
        const val UMENG_APPKEY_CLINICAL = "YOUR_UMENG_APPKEY_CLINICAL"

        /**
         * Every product group from here on follows the QQK layout and adds an _HW WeChat pair,
         * which initUmengShare picks when manufacturer equals "huawei".
         */
        const val QQ_APPKEY_CLINICAL = "YOUR_QQ_APPKEY_CLINICAL"
        const val QQ_APPID_CLINICAL = "YOUR_QQ_APPID_CLINICAL"

        const val SinaWeibo_APPSECRET_CLINICAL = "YOUR_SINAWEIBO_APPSECRET_CLINICAL"
        const val SinaWeibo_APPKEY_CLINICAL = "YOUR_SINAWEIBO_APPKEY_CLINICAL"

        const val WX_APPSECRET_CLINICAL = "YOUR_WX_APPSECRET_CLINICAL"
        const val WX_APPID_CLINICAL = "YOUR_WX_APPID_CLINICAL"
        const val WX_APPSECRET_HW_CLINICAL = "YOUR_WX_APPSECRET_HW_CLINICAL"
        const val WX_APPID_HW_CLINICAL = "YOUR_WX_APPID_HW_CLINICAL"

        //基层助手
        const val UMENG_APPKEY_VILLAGE = "YOUR_UMENG_APPKEY_VILLAGE"

        const val QQ_APPKEY_VILLAGE = "YOUR_QQ_APPKEY_VILLAGE"
        const val QQ_APPID_VILLAGE = "YOUR_QQ_APPID_VILLAGE"

        const val SinaWeibo_APPSECRET_VILLAGE = "YOUR_SINAWEIBO_APPSECRET_VILLAGE"
        const val SinaWeibo_APPKEY_VILLAGE = "YOUR_SINAWEIBO_APPKEY_VILLAGE"

        const val WX_APPSECRET_VILLAGE = "YOUR_WX_APPSECRET_VILLAGE"
        const val WX_APPID_VILLAGE = "YOUR_WX_APPID_VILLAGE"
        const val WX_APPSECRET_HW_VILLAGE = "YOUR_WX_APPSECRET_HW_VILLAGE"
        const val WX_APPID_HW_VILLAGE = "YOUR_WX_APPID_HW_VILLAGE"

        //医生助手
        const val UMENG_APPKEY_DOCTOR = "YOUR_UMENG_APPKEY_DOCTOR"

        const val QQ_APPKEY_DOCTOR = "YOUR_QQ_APPKEY_DOCTOR"
        const val QQ_APPID_DOCTOR = "YOUR_QQ_APPID_DOCTOR"

        const val SinaWeibo_APPSECRET_DOCTOR = "YOUR_SINAWEIBO_APPSECRET_DOCTOR"
        const val SinaWeibo_APPKEY_DOCTOR = "YOUR_SINAWEIBO_APPKEY_DOCTOR"

        const val WX_APPSECRET_DOCTOR = "YOUR_WX_APPSECRET_DOCTOR"
        const val WX_APPID_DOCTOR = "YOUR_WX_APPID_DOCTOR"
        const val WX_APPSECRET_HW_DOCTOR = "YOUR_WX_APPSECRET_HW_DOCTOR"
        const val WX_APPID_HW_DOCTOR = "YOUR_WX_APPID_HW_DOCTOR"

        //临床医师
        const val UMENG_APPKEY_CHDOCTOR = "YOUR_UMENG_APPKEY_CHDOCTOR"

        const val QQ_APPKEY_CHDOCTOR = "YOUR_QQ_APPKEY_CHDOCTOR"
        const val QQ_APPID_CHDOCTOR = "YOUR_QQ_APPID_CHDOCTOR"

        const val SinaWeibo_APPSECRET_CHDOCTOR = "YOUR_SINAWEIBO_APPSECRET_CHDOCTOR"
        const val SinaWeibo_APPKEY_CHDOCTOR = "YOUR_SINAWEIBO_APPKEY_CHDOCTOR"

        const val WX_APPSECRET_CHDOCTOR = "YOUR_WX_APPSECRET_CHDOCTOR"
        const val WX_APPID_CHDOCTOR = "YOUR_WX_APPID_CHDOCTOR"
        const val WX_APPSECRET_HW_CHDOCTOR = "YOUR_WX_APPSECRET_HW_CHDOCTOR"
        const val WX_APPID_HW_CHDOCTOR = "YOUR_WX_APPID_HW_CHDOCTOR"

        //中西医
        const val UMENG_APPKEY_CHWEDOCTOR = "YOUR_UMENG_APPKEY_CHWEDOCTOR"

        const val QQ_APPKEY_CHWEDOCTOR = "YOUR_QQ_APPKEY_CHWEDOCTOR"
        const val QQ_APPID_CHWEDOCTOR = "YOUR_QQ_APPID_CHWEDOCTOR"

        const val SinaWeibo_APPSECRET_CHWEDOCTOR = "YOUR_SINAWEIBO_APPSECRET_CHWEDOCTOR"
        const val SinaWeibo_APPKEY_CHWEDOCTOR = "YOUR_SINAWEIBO_APPKEY_CHWEDOCTOR"

        const val WX_APPSECRET_CHWEDOCTOR = "YOUR_WX_APPSECRET_CHWEDOCTOR"
        const val WX_APPID_CHWEDOCTOR = "YOUR_WX_APPID_CHWEDOCTOR"
        const val WX_APPSECRET_HW_CHWEDOCTOR = "YOUR_WX_APPSECRET_HW_CHWEDOCTOR"
        const val WX_APPID_HW_CHWEDOCTOR = "YOUR_WX_APPID_HW_CHWEDOCTOR"

        //护理助手
        const val UMENG_APPKEY_NURSE = "YOUR_UMENG_APPKEY_NURSE"

        const val QQ_APPKEY_NURSE = "YOUR_QQ_APPKEY_NURSE"
        const val QQ_APPID_NURSE = "YOUR_QQ_APPID_NURSE"
        /**
         * Listed with the Nurse group, but initVivoPayService uses it for vivo pay whenever the
         * channel is "3", whatever the flavor.
         */
        const val VIVO_APP_ID = "YOUR_VIVO_APP_ID"

        const val SinaWeibo_APPSECRET_NURSE = "YOUR_SINAWEIBO_APPSECRET_NURSE"
        const val SinaWeibo_APPKEY_NURSE = "YOUR_SINAWEIBO_APPKEY_NURSE"

        const val WX_APPSECRET_NURSE = "YOUR_WX_APPSECRET_NURSE"
        const val WX_APPID_NURSE = "YOUR_WX_APPID_NURSE"
        const val WX_APPSECRET_HW_NURSE = "YOUR_WX_APPSECRET_HW_NURSE"
        const val WX_APPID_HW_NURSE = "YOUR_WX_APPID_HW_NURSE"
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化Application调用
        appApplication = this;
        // mmkv
        MMKV.initialize(this)

        // 友盟初始化
        initUmengShare()
        //推送初始化
        initOVMIpush()
        //华为初始化
        initHuaWeiService()
        //维沃支付相关
        initVivoPayService()
        //小米支付
        initMiPayService()
        //初始化CC直播
        initCCLive()
    }

    /**
     * appApplication is non-null here only because onCreate assigned it before calling this.
     */
    private fun initCCLive() {
        CcLiveManager.init(appApplication)
    }

    /**
     * This adds Mi pay on top of what initVivoPayService registered. For channel "5" with flavor
     * QQK, WXPAY is registered with WX_APPID and then MIPAY with Mi_APPID. The safe call skips
     * registration when getPayChannel returns null.
     */
    private fun initMiPayService() {
        if (ToastHelper.getChannel() == "5") {
            PayFactory.getPayChannel()?.register(this, Mi_APPID, PayType.MIPAY) //初始化小米支付
        }
    }

    /**
     * LeakCanary runs its analyzer in a separate process that also creates this Application, so
     * install is skipped in that process.
     */
    private fun checkOOM() {
        //内存泄漏检测
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanary.install(this)
    }

    /**
     * Registers one payment type. Channel "3" gets vivo pay. Any other channel gets WeChat pay
     * with the flavor's non-HW WX_APPID. A flavor outside the seven listed registers nothing. For
     * example, channel "5" with QQKNurse registers WX_APPID_NURSE with WXPAY here.
     */
    private fun initVivoPayService() {
        if (ToastHelper.getChannel() == "3") {
            PayFactory.getPayChannel()?.register(this, VIVO_APP_ID, PayType.VIVOPAY) //初始化vivo支付
        } else when (BuildConfig.FLAVOR) {
            "QQK" -> {
                PayFactory.getPayChannel()?.register(this, WX_APPID, PayType.WXPAY)
            }
            "QQKClinical" -> {
                PayFactory.getPayChannel()?.register(this, WX_APPID_CLINICAL, PayType.WXPAY)
            }
            "QQKVillage" -> {
                PayFactory.getPayChannel()?.register(this, WX_APPID_VILLAGE, PayType.WXPAY)
            }
            "QQKDoctor" -> {
                PayFactory.getPayChannel()?.register(this, WX_APPID_DOCTOR, PayType.WXPAY)
            }
            "QQKChDoctor" -> {
                PayFactory.getPayChannel()?.register(this, WX_APPID_CHDOCTOR, PayType.WXPAY)
            }
            "QQKChWeDoctor" -> {
                PayFactory.getPayChannel()?.register(this, WX_APPID_CHWEDOCTOR, PayType.WXPAY)
            }
            "QQKNurse" -> {
                //注册微信支付APP
                PayFactory.getPayChannel()?.register(this, WX_APPID_NURSE, PayType.WXPAY)
            }

        }
    }

    /**
     * Push setup driven by the channel string. "6" initializes JPush and "1" stops JPush if it is
     * running. "5" on Mi-supported devices registers Mi push, installs the token and click
     * listeners and stops JPush. "2" does the same with the Oppo client when it is supported.
     */
    private fun initOVMIpush() {
        if (ToastHelper.getChannel() == "6" ){
            Log.e(TAG,"------------->JPUSH 初始化")
            initJPush()
        }

        // The isPushStopped check makes stopPush run only while JPush is still active.
        if (ToastHelper.getChannel() == "1" && !JPushInterface.isPushStopped(this))
        {
            JPushInterface.stopPush(this)
        }
        if (ToastHelper.getChannel() == "5") {
            //开启/停止小米推送
            if (PushHub.getMiPushClient().isSupported(this)) {
                //注册小米推送渠道
                PushHub.getMiPushClient().register(this, Mi_APPID , Mi_APPKEY)
                //获取小米token 回调
                PushHub.setDeviceListener(XiaomiTokenListener())
                // Mi click events go straight to jumpToActivity with the Application as context.
                PushHub.setEventListener(object : PushEventListener {
                    override fun onEvent(type: String, value: String) {
                        jumpToActivity(this@AppApplication, type, value)
                    }

                })
                // Once Mi push is registered, JPush is stopped, so pushes on this channel arrive
                // only through PushHub.
                if (!JPushInterface.isPushStopped(this)) {
                    JPushInterface.stopPush(this)
                }
            }
        }
        //oppo 推送
        if (PushHub.getOppoPushClient().isSupported(this)) {
            //获取 oppo token 回调
            if (ToastHelper.getChannel() == "2") {
                PushHub.setDeviceListener(OppoTokenListener())
                PushHub.setEventListener(object : PushEventListener {
                    override fun onEvent(type: String, value: String) {
                        Log.e(TAG,"------------->oppo 点击")
                        jumpToActivity(this@AppApplication, type, value)
                    }

                })
                PushHub.getOppoPushClient().register(
                        this,
                        OPPO_APPKEY, OPPO_APPSECRET
                )
                if (!JPushInterface.isPushStopped(this)) {
                    JPushInterface.stopPush(this)
                }
            }

        }
    }

    /**
     * Maps a push type and value to an Activity. A logged-out user always gets EntryActivity,
     * whatever the type. Type "0" opens MainActivity, "1" opens exam sign-up with examId, "3"
     * opens course detail with courseId, "4" opens WebActivity with KEY_URL and "5" opens
     * VipExamActivity with courseId. Type "2" chooses by value, so "jp" gives AllCourseActivity
     * with type 1.
     */
    private fun jumpToActivity(
            context: Context,
            type: String,
            value: String
    ) {
        if (!UserManager.isLoggedIn()) {
            // The intent is built with this instead of context. Both call sites pass
            // this@AppApplication, so they are the same object.
            val intent = Intent(this, EntryActivity::class.java)
            // NEW_TASK is required because startActivity is called from an Application, not from
            // an Activity. CLEAR_TOP closes activities above an existing instance of the target.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
            return
        }
        //跳转对应activity
        var intent: Intent? = null
        when (type) {
            "0" -> {
                //首页
                intent = Intent(context, MainActivity::class.java)
            }
            "1" -> {
                //报名考试
                intent = Intent(context, ExamSignUpActivity::class.java)
                // value is passed through as a String and is not parsed or checked.
                intent.putExtra("examId", value)
            }
            "2" -> {
                //模拟考试 or 课程
                when (value) {
                    "mock" -> {
                        // 有考试 进入考试list
                        intent = Intent(context, ExamActivity::class.java)
                    }

                    "yh" -> {
                        //课程 优惠
                        intent = Intent(context, AllCourseActivity::class.java)
                        // The listing variant is an Int extra: "yh" maps to 0, "jp" to 1 and
                        // "shsh" to 2.
                        intent.putExtra("type", 0)
                    }
                    "jp" -> {
                        //精品
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 1)
                    }
                    "shsh" -> {//视听视听
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 2)
                    }
                    "gkk" -> {
                        // 视频公开课
                        intent = Intent(context, PublicLiveCourseActivity::class.java)
                    }
                }
            }
            "3" -> {
                //课程 课程详情
                intent = Intent(context, CourseDetailActivity::class.java)
                // courseId is stored as a String extra. Type "5" below reuses the same key for
                // VipExamActivity.
                intent.putExtra("courseId", value)
            }
            "4" -> {
                //打开H5页面
                intent = Intent(context, WebActivity::class.java)
                // The pushed value is used as the URL unchanged.
                intent.putExtra("KEY_URL", value)
            }
            "5" -> {
                //查看试卷
                intent = Intent(context, VipExamActivity::class.java)
                intent.putExtra("courseId", value)
            }
        }
        // The safe call sets flags only when a branch built an intent. Unmatched "2" values end up
        // null too, just like unknown types.
        intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // 未知的推送类型不跳转
        if (intent != null) {
            context.startActivity(intent)
        }
    }

    /**
     * Not gated by channel or flavor, so HMSAgent.init runs on every start and uses the static
     * instance.
     */
    private fun initHuaWeiService() {
        HMSAgent.init(appApplication)
    }

    /**
     * Gives Umeng a flavor's app key, then sets its QQ, Sina Weibo and WeChat pairs. manufacturer
     * is passed to UMConfigure.init as the channel argument. Outside QQK it also picks between the
     * _HW and plain WeChat pairs. A flavor outside the seven listed skips UMConfigure.init but
     * still reaches the scenario and log calls at the end.
     */
    private fun initUmengShare() {
        val manufacturer = "xiaomi"
        val pushSecret = ""
        when (BuildConfig.FLAVOR) {
            "QQK" -> {
                UMConfigure.init(this, UMENG_APPKEY_QQK, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID, QQ_APPKEY)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY, SinaWeibo_APPSECRET, "")
                PlatformConfig.setWeixin(WX_APPID, WX_APPSECRET)
            }
            "QQKClinical" -> {
                UMConfigure.init(this, UMENG_APPKEY_CLINICAL, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID_CLINICAL, QQ_APPKEY_CLINICAL)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_CLINICAL, SinaWeibo_APPSECRET_CLINICAL, "")
                // manufacturer is the local set above, so with "xiaomi" this check is false and
                // the plain WeChat pair is set.
                if (manufacturer == "huawei") {
                    PlatformConfig.setWeixin(WX_APPID_HW_CLINICAL, WX_APPSECRET_HW_CLINICAL)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_CLINICAL, WX_APPSECRET_CLINICAL)
                }
            }
            "QQKVillage" -> {
                UMConfigure.init(this, UMENG_APPKEY_VILLAGE, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID_VILLAGE, QQ_APPKEY_VILLAGE)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_VILLAGE, SinaWeibo_APPSECRET_VILLAGE, "")
                if (manufacturer == "huawei") {
                    PlatformConfig.setWeixin(WX_APPID_HW_VILLAGE, WX_APPSECRET_HW_VILLAGE)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_VILLAGE, WX_APPSECRET_VILLAGE)
                }
            }
            "QQKDoctor" -> {
                UMConfigure.init(this, UMENG_APPKEY_DOCTOR, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID_DOCTOR, QQ_APPKEY_DOCTOR)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_DOCTOR, SinaWeibo_APPSECRET_DOCTOR, "")
                if (manufacturer == "huawei") {
                    PlatformConfig.setWeixin(WX_APPID_HW_DOCTOR, WX_APPSECRET_HW_DOCTOR)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_DOCTOR, WX_APPSECRET_DOCTOR)
                }
            }
            "QQKChDoctor" -> {
                UMConfigure.init(this, UMENG_APPKEY_CHDOCTOR, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID_CHDOCTOR, QQ_APPKEY_CHDOCTOR)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_CHDOCTOR, SinaWeibo_APPSECRET_CHDOCTOR, "")
                if (manufacturer == "huawei") {
                    PlatformConfig.setWeixin(WX_APPID_HW_CHDOCTOR, WX_APPSECRET_HW_CHDOCTOR)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_CHDOCTOR, WX_APPSECRET_CHDOCTOR)
                }
            }
            "QQKChWeDoctor" -> {
                UMConfigure.init(this, UMENG_APPKEY_CHWEDOCTOR, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID_CHWEDOCTOR, QQ_APPKEY_CHWEDOCTOR)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_CHWEDOCTOR, SinaWeibo_APPSECRET_CHWEDOCTOR, "")
                if (manufacturer == "huawei") {
                    PlatformConfig.setWeixin(WX_APPID_HW_CHWEDOCTOR, WX_APPSECRET_HW_CHWEDOCTOR)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_CHWEDOCTOR, WX_APPSECRET_CHWEDOCTOR)
                }
            }
            "QQKNurse" -> {
                UMConfigure.init(this, UMENG_APPKEY_NURSE, manufacturer, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                PlatformConfig.setQQZone(QQ_APPID_NURSE, QQ_APPKEY_NURSE)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_NURSE, SinaWeibo_APPSECRET_NURSE, "")
                if (manufacturer == "huawei") {
                    PlatformConfig.setWeixin(WX_APPID_HW_NURSE, WX_APPSECRET_HW_NURSE)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_NURSE, WX_APPSECRET_NURSE)
                }
            }
        }
        // Reads the static instance, which onCreate assigned before calling initUmengShare.
        MobclickAgent.setScenarioType(appApplication, MobclickAgent.EScenarioType.E_UM_NORMAL)
        // Umeng logging follows the debug mode reported by ToastHelper.isDebugMode.
        if (ToastHelper.isDebugMode(this)) {
            UMConfigure.setLogEnabled(true)
        } else {
            UMConfigure.setLogEnabled(false)
        }
    }

    /**
     * Called only for channel "6". The debug flag is set before init so the chosen logging is in
     * effect while JPush initializes.
     */
    private fun initJPush() {
        if (ToastHelper.isDebugMode(this)) {
            JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        } else {
            JPushInterface.setDebugMode(false);
        }
        JPushInterface.init(this);     // 初始化 JPush
    }
}
