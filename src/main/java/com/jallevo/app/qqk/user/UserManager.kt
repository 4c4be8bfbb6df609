/*
 * Every read and write goes straight to MMKV's default instance, fetched again on each access, so
 * no in-memory copy needs to be kept in sync. saveUserInfo copies a server account into the store,
 * persistLogin marks the session as logged in, and logout removes only the keys listed in
 * userKeys. A missing string reads as "", the birthday is stored in milliseconds, and
 * isProfileComplete depends only on a stored exam goal id.
 */
package com.jallevo.app.qqk.user

import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.network.RegisterResponse
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The logged-in user and the device settings, kept in MMKV. Gender, job and education are stored
 * as ids; their getters return the display name from the choice tables below.
 */
object UserManager {

    /**
     * Each pair maps an id to its display name; a stored id with no match in its table reads back
     * as "".
     */
    val genderChoices: List<Pair<String, String>> = listOf("1" to "男", "2" to "女")
    val jobChoices: List<Pair<String, String>> = listOf("1" to "在校学生", "2" to "医院医生", "3" to "基层医生",
            "4" to "药店/药企", "5" to "其他")
    val educationChoices: List<Pair<String, String>> = listOf("1" to "中专", "2" to "大专", "3" to "本科",
            "4" to "硕士", "5" to "博士")

    private const val KEY_LOGGED_IN = "loggedIn"
    private const val KEY_USER_ID = "userId"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_NAME = "userName"
    private const val KEY_NICK_NAME = "nickName"
    private const val KEY_AVATAR_URL = "avatarUrl"
    private const val KEY_DOCTOR_TYPE = "doctorType"
    private const val KEY_DOCTOR_TYPE_NAME = "doctorTypeName"
    private const val KEY_GENDER = "gender"
    private const val KEY_BIRTHDAY = "birthday"
    private const val KEY_JOB = "job"
    private const val KEY_EDUCATION = "education"
    private const val KEY_MAJOR = "major"
    private const val KEY_GRADUATE_YEAR = "graduateYear"
    private const val KEY_DIAMOND_COUNT = "diamondCount"
    private const val KEY_EXAM_GOAL = "examGoal"
    private const val KEY_EXAM_GOAL_NAME = "examGoalName"
    private const val KEY_EXAM_GOAL_LIST = "examGoalList"
    private const val KEY_ADDITIONAL_PROFILE = "additionalProfile"
    private const val KEY_CHAPTER_MODE = "chapterMode"
    private const val KEY_PAY_STATE = "payState"

    /** The user's keys, removed on logout; device keys (push reg id, HMS open id) stay. */
    private val userKeys = listOf(KEY_LOGGED_IN, KEY_USER_ID, KEY_TOKEN, KEY_USER_NAME, KEY_NICK_NAME, KEY_AVATAR_URL,
            KEY_DOCTOR_TYPE, KEY_DOCTOR_TYPE_NAME, KEY_GENDER, KEY_BIRTHDAY, KEY_JOB, KEY_EDUCATION, KEY_MAJOR,
            KEY_GRADUATE_YEAR, KEY_DIAMOND_COUNT, KEY_EXAM_GOAL, KEY_EXAM_GOAL_NAME, KEY_EXAM_GOAL_LIST,
            KEY_ADDITIONAL_PROFILE, KEY_CHAPTER_MODE, KEY_PAY_STATE)

    /**
     * A getter, so each access calls defaultMMKV again; MMKV has to be initialized before the
     * first use.
     */
    private val kv: MMKV
        get() = MMKV.defaultMMKV()

    /**
     * The Elvis fallback turns a null decode into "", so callers never see null.
     */
    private fun string(key: String): String = kv.decodeString(key, "") ?: ""

    /**
     * Every field is overwritten, with "" when the server sends nothing, except the token, which
     * is kept when absent.
     */
    fun saveUserInfo(response: RegisterResponse) {
        kv.encode(KEY_USER_ID, response.userId)
        // fetchUserInfo answers carry no token; the one from login stays.
        if (response.token.isNotEmpty()) kv.encode(KEY_TOKEN, response.token)
        kv.encode(KEY_USER_NAME, response.userName)
        kv.encode(KEY_NICK_NAME, response.nickName)
        kv.encode(KEY_AVATAR_URL, response.avatarUrl)
        kv.encode(KEY_DOCTOR_TYPE, response.doctorType)
        kv.encode(KEY_DOCTOR_TYPE_NAME, response.doctorTypeName)
        kv.encode(KEY_GENDER, response.gender)
        // Server seconds become milliseconds, so "86400" is stored as 86400000; "" stores 0, which
        // getBirthday reads as not set, and a non-numeric string throws NumberFormatException.
        kv.encode(KEY_BIRTHDAY, if (response.birthday.isEmpty()) 0L else response.birthday.toLong() * 1000)
        kv.encode(KEY_JOB, response.job)
        kv.encode(KEY_EDUCATION, response.education)
        kv.encode(KEY_MAJOR, response.major)
        kv.encode(KEY_GRADUATE_YEAR, response.graduateYear)
        kv.encode(KEY_DIAMOND_COUNT, response.diamondCount)
        kv.encode(KEY_EXAM_GOAL, response.examGoal)
        kv.encode(KEY_EXAM_GOAL_NAME, response.examGoalName)
        kv.encode(KEY_ADDITIONAL_PROFILE, response.additionalProfile)
    }

    /**
     * Kept separate from saveUserInfo, so stored account data alone does not count as logged in.
     */
    fun persistLogin() {
        kv.encode(KEY_LOGGED_IN, true)
    }

    fun isLoggedIn(): Boolean = kv.decodeBool(KEY_LOGGED_IN, false)

    /**
     * Device keys such as regId and hwOpenId are not in userKeys, so they survive logout.
     */
    fun logout() {
        userKeys.forEach { kv.removeValueForKey(it) }
    }

    fun getUserId(): String = string(KEY_USER_ID)

    fun getToken(): String = string(KEY_TOKEN)

    val userName: String
        get() = string(KEY_USER_NAME)

    var avatarUrl: String
        get() = string(KEY_AVATAR_URL)
        set(value) {
            kv.encode(KEY_AVATAR_URL, value)
        }

    val diamondCount: String
        get() = string(KEY_DIAMOND_COUNT)

    fun getNickName(): String = string(KEY_NICK_NAME)

    fun setNickName(nickName: String) {
        kv.encode(KEY_NICK_NAME, nickName)
    }

    fun getDoctorType(): String = string(KEY_DOCTOR_TYPE)

    fun setDoctorType(type: String) {
        kv.encode(KEY_DOCTOR_TYPE, type)
    }

    fun setDoctorTypeName(name: String) {
        kv.encode(KEY_DOCTOR_TYPE_NAME, name)
    }

    /**
     * Linear lookup by id; the first pair with a matching id wins.
     */
    private fun choiceName(choices: List<Pair<String, String>>, id: String): String =
            choices.firstOrNull { it.first == id }?.second ?: ""

    fun getGender(): String = choiceName(genderChoices, string(KEY_GENDER))

    /**
     * Stores the id, not the name; getGender maps it back, so "2" reads as "女".
     */
    fun setGender(id: String) {
        kv.encode(KEY_GENDER, id)
    }

    fun getJob(): String = choiceName(jobChoices, string(KEY_JOB))

    fun setJob(id: String) {
        kv.encode(KEY_JOB, id)
    }

    fun getEducation(): String = choiceName(educationChoices, string(KEY_EDUCATION))

    fun setEducation(id: String) {
        kv.encode(KEY_EDUCATION, id)
    }

    /** "yyyy-MM-dd", or "" when not set. */
    fun getBirthday(): String {
        val millis = kv.decodeLong(KEY_BIRTHDAY, 0L)
        // Formatted with Locale.PRC in the device's default time zone; 0 is the not-set marker, so
        // this returns "".
        return if (millis == 0L) "" else SimpleDateFormat("yyyy-MM-dd", Locale.PRC).format(Date(millis))
    }

    fun setBirthday(millis: Long) {
        kv.encode(KEY_BIRTHDAY, millis)
    }

    fun getGraduateYear(): String = string(KEY_GRADUATE_YEAR)

    fun setGraduateYear(year: String) {
        kv.encode(KEY_GRADUATE_YEAR, year)
    }

    fun getMajor(): String = string(KEY_MAJOR)

    fun setMajor(major: String) {
        kv.encode(KEY_MAJOR, major)
    }

    fun getExamGoalName(): String = string(KEY_EXAM_GOAL_NAME)

    fun setExamGoal(goal: ExamCategoryResponse) {
        kv.encode(KEY_EXAM_GOAL, goal.id)
        kv.encode(KEY_EXAM_GOAL_NAME, goal.name)
    }

    /** Keeps the offered category names, comma separated. */
    fun setExamGoalList(list: ArrayList<ExamCategoryResponse>) {
        // Only the names are kept, not the ids; an empty list stores "".
        kv.encode(KEY_EXAM_GOAL_LIST, list.joinToString(",") { it.name })
    }

    /**
     * Depends only on the exam goal id, which saveUserInfo or setExamGoal writes.
     */
    fun isProfileComplete(): Boolean = string(KEY_EXAM_GOAL).isNotEmpty()

    fun hasAdditionalProfile(): Boolean = string(KEY_ADDITIONAL_PROFILE).isNotEmpty()

    fun getAdditionalProfileSummary(): String = string(KEY_ADDITIONAL_PROFILE)

    /**
     * Read under a literal key that is not in userKeys, so logout does not remove it.
     */
    fun getHwOpenId(): String = string("hwOpenId")

    /** The app type sent on register: the distribution channel, whose pay the app uses. */
    fun getPayAppType(): String = ToastHelper.getChannel()

    /** 0: a paid order goes on to the order list; otherwise a toast. */
    fun getPayType(): Int = kv.decodeInt("payType", 0)

    fun setChapterMode(chapterMode: Boolean) {
        kv.encode(KEY_CHAPTER_MODE, chapterMode)
    }

    /** Set once the channel's own login (before Mi pay) succeeded. */
    fun updateState(state: Boolean) {
        // Stored under a user key, so logout clears it along with the account data.
        kv.encode(KEY_PAY_STATE, state)
    }

    fun saveRegId(regId: String) {
        // Stored outside userKeys, so the push registration id survives logout.
        kv.encode("regId", regId)
    }

    fun getRegId(): String = string("regId")
}
