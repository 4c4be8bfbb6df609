/*
 * Turns each public call into one request(). The caller's arguments become a string map, and list
 * results get their full generic Type from tokenType so Gson builds the element classes. request()
 * reads the user id and token on the calling thread, runs the POST on a shared pool of four daemon
 * threads and parses the envelope there. It then posts a single closure holding the chosen
 * callback back to the main looper. Calls with no typed result go through any(), which parses data
 * as Any and passes no error callback. ProfileRepositoryImpl reuses the same request and any
 * helpers for its account calls.
 */
package com.jallevo.app.qqk.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jallevo.app.qqk.course.MyCourseResponse
import com.jallevo.app.qqk.course.PackageListResponse
import com.jallevo.app.qqk.data.KnowledgeNode
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSiteResponse
import java.io.File
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The app's data layer: every server call, made over HTTP on a background thread and answered on
 * the main thread. The server answers `{"code":0,"msg":"...","data":...}`: code 0 calls `success`
 * with the parsed data, another code calls `failure(code, msg)`, no answer calls `error()`.
 */
object ExerciseRepository {

    /** The server; a run sets it with the system property qqk.baseUrl. */
    var baseUrl: String = System.getProperty("qqk.baseUrl") ?: "http://127.0.0.1:8360/"

    /**
     * One Gson instance is shared by all worker threads; Gson itself is thread-safe.
     */
    private val gson = Gson()
    /**
     * At most four requests run at once and later ones wait in the pool's queue; daemon threads do
     * not keep the process alive.
     */
    private val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "api").apply { isDaemon = true } }

    /**
     * reified keeps the full generic type, so ArrayList<ExamSiteResponse> parses into
     * ExamSiteResponse objects rather than Gson's default maps.
     */
    private inline fun <reified T> tokenType(): Type = object : TypeToken<T>() {}.type

    /**
     * Posts [params] form-encoded to `api/<name>` (or sends [body] raw with the params in the query),
     * with the logged-in user's id and token as headers.
     */
    private fun <T> request(name: String, params: Map<String, String>, type: Type, success: ((T) -> Unit)?,
                            failure: ((Int, String) -> Unit)? = null, error: (() -> Unit)? = null, body: ByteArray? = null) {
        // These are read before the work is queued, so the request carries the login state at call
        // time even if a logout follows.
        val userId = UserManager.getUserId()
        val token = UserManager.getToken()
        // Only values are URL-encoded, in map order: mapOf("phone" to "138 0", "page" to "1")
        // gives "phone=138+0&page=1", and an empty map gives "".
        val form = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        // With a body, the form moves into the query, e.g. api/uploadAvatar?name=a.jpg; without
        // one, the url has no query and the form becomes the POST body.
        val url = baseUrl + "api/" + name + if (body != null) "?$form" else ""
        executor.execute {
            // The outcome is captured here as a closure, so networking and parsing stay on the
            // worker thread and only the callback runs on the main thread.
            val answer: () -> Unit = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // A connect longer than 5 s or a read longer than 15 s throws and ends in error().
                connection.connectTimeout = 5000
                connection.readTimeout = 15000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("userId", userId)
                connection.setRequestProperty("token", token)
                connection.setRequestProperty("Content-Type",
                        if (body != null) "application/octet-stream" else "application/x-www-form-urlencoded")
                // An empty form writes zero bytes but still sends a POST.
                connection.outputStream.use { it.write(body ?: form.toByteArray()) }
                // HttpURLConnection throws on an HTTP error status, so such replies reach error(),
                // not failure().
                val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                connection.disconnect()
                // Text that is not a JSON object, or an envelope without code, throws and also
                // ends in error(); so does a non-zero code without msg.
                val envelope = JsonParser.parseString(text).asJsonObject
                val code = envelope.get("code").asInt
                if (code == 0) {
                    // A missing or null data field yields null; for any() calls the data parses as
                    // Any, giving maps, lists, strings, doubles or null.
                    val data: T = gson.fromJson(envelope.get("data"), type)
                    ({ success?.invoke(data) })
                } else {
                    val msg = envelope.get("msg").asString
                    ({ failure?.invoke(code, msg) })
                }
            } catch (e: Exception) {
                ({ error?.invoke() })
            }
            // If the callback for the chosen branch is null, the reply is dropped silently.
            Handler(Looper.getMainLooper()).post(answer)
        }
    }

    /**
     * Untyped calls pass no error callback, so a network failure reaches no callback at all.
     */
    private fun any(name: String, params: Map<String, String>, success: (Any?) -> Unit,
                    failure: ((Int, String) -> Unit)? = null) =
            request(name, params, Any::class.java, success, failure)

    /** Account and profile calls. */
    object ProfileRepositoryImpl {

        fun login(phone: String, password: String, hwOpenId: String, success: (RegisterResponse) -> Unit,
                  failure: ((Int, String) -> Unit)? = null, error: (() -> Unit)? = null) =
                request("login", mapOf("phone" to phone, "password" to password, "hwOpenId" to hwOpenId),
                        RegisterResponse::class.java, success, failure, error)

        fun register(phone: String, nickName: String, password: String, hwOpenId: String, channel: String,
                     appType: String, inviteCode: String, success: (RegisterResponse) -> Unit,
                     failure: ((Int, String) -> Unit)? = null, error: (() -> Unit)? = null) =
                request("register", mapOf("phone" to phone, "nickName" to nickName, "password" to password,
                        "hwOpenId" to hwOpenId, "channel" to channel, "appType" to appType, "inviteCode" to inviteCode),
                        RegisterResponse::class.java, success, failure, error)

        // Verification and reset calls parse nothing: success gets the raw data from any().
        fun sendVerifyCode(phone: String, callback: (Any?) -> Unit, errorCallback: ((Int, String) -> Unit)? = null) =
                any("sendVerifyCode", mapOf("phone" to phone), callback, errorCallback)

        // The code travels under the key "code", not "verifyCode".
        fun checkVerifyCode(phone: String, verifyCode: String, callback: (Any?) -> Unit,
                            errorCallback: ((Int, String) -> Unit)? = null) =
                any("checkVerifyCode", mapOf("phone" to phone, "code" to verifyCode), callback, errorCallback)

        fun resetPassword(phone: String, password: String, success: (Any?) -> Unit,
                          failure: ((Int, String) -> Unit)? = null) =
                any("resetPassword", mapOf("phone" to phone, "password" to password), success, failure)

        // With no failure or error callback, a failed fetch leaves the caller with no reply.
        fun fetchPublicInfo(success: (PublicInfoResponse) -> Unit) =
                request("publicInfo", mapOf(), PublicInfoResponse::class.java, success)

        fun logEvent(event: String, success: (Any?) -> Unit) = any("logEvent", mapOf("event" to event), success)

        // The whole file is read on the calling thread before queuing, so a read failure throws to
        // the caller. The bytes go raw as octet-stream, and a non-zero code is mapped onto the
        // same error callback as a network failure.
        fun uploadAvatar(file: File, success: (AvatarResponse) -> Unit, error: (() -> Unit)? = null) =
                request("uploadAvatar", mapOf("name" to file.name), AvatarResponse::class.java, success,
                        { _, _ -> error?.invoke() }, error, file.readBytes())

        fun updateAvatar(userId: String, success: (Any?) -> Unit) = any("updateAvatar", mapOf("userId" to userId), success)

        fun fetchUserInfo(success: (RegisterResponse) -> Unit) =
                request("userInfo", mapOf(), RegisterResponse::class.java, success)

        fun fetchTotalInfo(userId: String, success: (TotalInfoResponse) -> Unit) =
                request("totalInfo", mapOf("userId" to userId), TotalInfoResponse::class.java, success)

        // Each update sends one field per call through updateProfile, e.g. updateGender("1") posts
        // field=gender&value=1.
        fun updateGender(id: String, success: () -> Unit) = updateProfile("gender", id, success)

        fun updateJob(id: String, success: () -> Unit) = updateProfile("job", id, success)

        fun updateEducation(id: String, success: () -> Unit) = updateProfile("education", id, success)

        fun updateBirthday(seconds: String, success: () -> Unit) = updateProfile("birthday", seconds, success)

        fun updateGraduateYear(year: String, success: () -> Unit) = updateProfile("graduateYear", year, success)

        fun updateExamGoal(id: String, success: () -> Unit) = updateProfile("examGoal", id, success)

        // Only the nickname and major updates pass the server's code and message to the caller.
        fun updateNickName(nickName: String, success: () -> Unit, fail: ((Int, String) -> Unit)? = null) =
                updateProfile("nickName", nickName, success, fail)

        fun updateMajor(major: String, success: () -> Unit, fail: ((Int, String) -> Unit)? = null) =
                updateProfile("major", major, success, fail)

        /** The success callbacks take no argument: the screens' lambdas read their own `it`. */
        private fun updateProfile(field: String, value: String, success: () -> Unit,
                                  fail: ((Int, String) -> Unit)? = null) =
                any("updateProfile", mapOf("field" to field, "value" to value), { success() }, fail)
    }

    /**
     * Typed calls like this one pass only success, so failures produce no callback.
     */
    fun fetchExamCategories(success: (ArrayList<ExamCategoryResponse>) -> Unit) =
            request("examCategories", mapOf(), tokenType<ArrayList<ExamCategoryResponse>>(), success)

    /**
     * page travels as a string; a non-zero code and a network failure both call the same error().
     */
    fun getExamList(page: String, success: (ArrayList<ExamSiteResponse>) -> Unit, error: (() -> Unit)? = null) =
            request("examList", mapOf("page" to page), tokenType<ArrayList<ExamSiteResponse>>(), success,
                    { _, _ -> error?.invoke() }, error)

    fun fetchChapters(type: String, success: (ArrayList<ExerciseTreeListResponse>) -> Unit, error: (() -> Unit)? = null) =
            request("chapters", mapOf("type" to type), tokenType<ArrayList<ExerciseTreeListResponse>>(), success,
                    { _, _ -> error?.invoke() }, error)

    fun fetchErrorBook(success: (ArrayList<ExerciseTreeListResponse>) -> Unit) =
            request("errorBook", mapOf(), tokenType<ArrayList<ExerciseTreeListResponse>>(), success)

    /**
     * Shared by the question loaders: a non-zero code is folded into error(), so screens see a
     * single failure path.
     */
    private fun questions(name: String, params: Map<String, String>, success: (ArrayList<ExerciseQuestionResponse>) -> Unit,
                          error: (() -> Unit)? = null) =
            request(name, params, tokenType<ArrayList<ExerciseQuestionResponse>>(), success, { _, _ -> error?.invoke() }, error)

    fun loadFastQuestions(success: (ArrayList<ExerciseQuestionResponse>) -> Unit) =
            questions("fastQuestions", mapOf(), success)

    fun loadQuestions(levelId: String, success: (ArrayList<ExerciseQuestionResponse>) -> Unit, error: (() -> Unit)? = null) =
            questions("questions", mapOf("id" to levelId), success, error)

    /**
     * The answers list becomes one JSON form field, e.g. [{"questionId":"12","answer":"B"}], and
     * time is sent as its decimal string.
     */
    fun submitAnswers(answers: ArrayList<ExerciseAnswer>, levelId: String, time: Int, success: (Any?) -> Unit) =
            any("submitAnswers", mapOf("answers" to gson.toJson(answers), "id" to levelId, "time" to time.toString()), success)

    fun fetchHistoryRecords(success: (ArrayList<HistoryRecordResponse>) -> Unit) =
            request("historyRecords", mapOf(), tokenType<ArrayList<HistoryRecordResponse>>(), success)

    /**
     * loadQuestions and load both post to the questions endpoint with the id field; only the
     * argument name differs.
     */
    fun load(historyId: String, success: (ArrayList<ExerciseQuestionResponse>) -> Unit) =
            questions("questions", mapOf("id" to historyId), success)

    /**
     * Unlike the list calls, the paper is one object, parsed as ExamPaperResponse.
     */
    fun loadExam(paperId: String, success: (ExamPaperResponse) -> Unit, error: (() -> Unit)? = null) =
            request("paper", mapOf("id" to paperId), ExamPaperResponse::class.java, success, { _, _ -> error?.invoke() }, error)

    /**
     * collect and uncollect only tell the server; a question object's isCollected flag changes
     * only through its own collect() and uncollect().
     */
    fun collect(questionId: String, success: (Any?) -> Unit) = any("collect", mapOf("id" to questionId), success)

    fun uncollect(questionId: String, success: (Any?) -> Unit) = any("uncollect", mapOf("id" to questionId), success)

    fun getExamVipInfo(courseId: String, success: (ExamVipInfoResponse) -> Unit) =
            request("vipInfo", mapOf("courseId" to courseId), ExamVipInfoResponse::class.java, success)

    fun fetchExamReport(paperId: String, success: (ArrayList<KnowledgeNode>) -> Unit) =
            request("examReport", mapOf("id" to paperId), tokenType<ArrayList<KnowledgeNode>>(), success)

    fun requestParseAd(success: (AdsActivityResponse) -> Unit) =
            request("parseAd", mapOf(), AdsActivityResponse::class.java, success)

    /**
     * The data is parsed as a String and handed to success.
     */
    fun requestShareUrl(success: (String) -> Unit) = request("shareUrl", mapOf(), String::class.java, success)

    fun fetchOrders(page: String, success: (ArrayList<OrderListResponse>) -> Unit, error: (() -> Unit)? = null) =
            request("orders", mapOf("page" to page), tokenType<ArrayList<OrderListResponse>>(), success,
                    { _, _ -> error?.invoke() }, error)

    /**
     * Uses the same pay endpoint as payOrder with payType "hw", but parses the data as HWResponse
     * instead of PayResponse.
     */
    fun payHw(orderId: String, success: (HWResponse) -> Unit, failure: ((Int, String) -> Unit)? = null) =
            request("pay", mapOf("orderId" to orderId, "payType" to "hw"), HWResponse::class.java, success, failure)

    /**
     * payMi and payVivo only fix the payType passed to payOrder.
     */
    fun payMi(orderId: String, success: (PayResponse) -> Unit, failure: ((Int, String) -> Unit)? = null) =
            payOrder(orderId, "mi", success, failure)

    fun payVivo(orderId: String, success: (PayResponse) -> Unit, failure: ((Int, String) -> Unit)? = null) =
            payOrder(orderId, "vivo", success, failure)

    /** payType "mi", "vivo", or the WeChat/Alipay type the payment list passes. */
    fun payOrder(orderId: String, payType: String, success: (PayResponse) -> Unit, failure: ((Int, String) -> Unit)? = null) =
            request("pay", mapOf("orderId" to orderId, "payType" to payType), PayResponse::class.java, success, failure)

    fun fetchMyCourses(success: (ArrayList<MyCourseResponse>) -> Unit) =
            request("myCourses", mapOf(), tokenType<ArrayList<MyCourseResponse>>(), success)

    fun fetchPackageList(productId: String, payTime: String, success: (ArrayList<PackageListResponse>) -> Unit) =
            request("packages", mapOf("productId" to productId, "payTime" to payTime),
                    tokenType<ArrayList<PackageListResponse>>(), success)
}
