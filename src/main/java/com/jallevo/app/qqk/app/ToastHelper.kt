package com.jallevo.app.qqk.app

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Toasts, the run settings (distribution channel and debug mode) and small checks shared by the screens.
 */
object ToastHelper {

    /**
     * Distribution channel; a run sets it with the system property qqk.channel.
     */
    private var channel: String = System.getProperty("qqk.channel") ?: "5"

    /**
     * Debug mode; a run sets it with the system property qqk.debug.
     */
    var debugMode: Boolean = System.getProperty("qqk.debug") == "true"

    fun getChannel(): String = channel

    /**
     * Changes the channel for the rest of the process; the system property only sets the starting
     * value.
     */
    fun setChannel(value: String) {
        channel = value
    }

    /**
     * context is not read; the answer is the debugMode field.
     */
    fun isDebugMode(context: Context): Boolean = debugMode

    fun showToast(msg: String, context: Context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False both when there is no active network and when it is not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    fun isPhoneNumber(phone: String): Boolean = Regex("^1\\d{10}$").matches(phone)

    object TimeFormatter {

        /**
         * Seconds since the epoch as a date, e.g. 2019.03.01.
         */
        fun formatDate(seconds: Int): String =
                SimpleDateFormat("yyyy.MM.dd", Locale.PRC).format(Date(seconds * 1000L))

        /**
         * The time left until the given epoch second, in days and hours; "已过期" once it has passed.
         */
        fun formatRemainingTime(seconds: Int): String {
            val left = seconds - System.currentTimeMillis() / 1000
            if (left <= 0) return "已过期"
            // Whole days, then the hours left over: 90061 seconds left gives 1天1小时, and minutes
            // are dropped.
            return "${left / 86400}天${left % 86400 / 3600}小时"
        }
    }
}
