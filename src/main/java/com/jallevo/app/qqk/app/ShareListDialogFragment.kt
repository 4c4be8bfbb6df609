/*
 * Builds a share dialog that keeps its url, content and title in the fragment's arguments Bundle,
 * so they survive the fragment being recreated. newInstance and share both go through create. The
 * dialog lists the share_targets strings. A tap joins the non-empty parts into one plain-text
 * ACTION_SEND intent and offers it through a chooser titled with the tapped target.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import com.qqk.chdoctor.R

/**
 * Lists the share targets (WeChat, QQ, Weibo). The share SDK is not rebuilt: a tap hands the title, text and url on
 * to Android's ACTION_SEND chooser.
 */
class ShareListDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_URL = "KEY_URL"
        private const val KEY_CONTENT = "KEY_CONTENT"
        private const val KEY_TITLE = "KEY_TITLE"

        /**
         * Shares the app itself; 5 (the user centre's recommend row) is the only type the app uses.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(activity: Activity, type: Int): ShareListDialogFragment {
            // The type is ignored and the url is empty, so the shared text is just the app name
            // followed by the share content.
            return create("", activity.getString(R.string.label_share_app_content), activity.getString(R.string.app_name))
        }

        fun share(activity: FragmentActivity, url: String, content: String, title: String) {
            create(url, content, title).show(activity.supportFragmentManager, "ShareListDialogFragment")
        }

        private fun create(url: String, content: String, title: String): ShareListDialogFragment {
            val fragment = ShareListDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_URL, url)
                putString(KEY_CONTENT, content)
                putString(KEY_TITLE, title)
            }
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val targets = resources.getStringArray(R.array.share_targets)
        return AlertDialog.Builder(activity)
                .setTitle(R.string.label_share_to)
                .setItems(targets) { _, which ->
                    val title = arguments.getString(KEY_TITLE)
                    // Empty or missing parts are dropped before joining: title "App", content "Try
                    // it" and url "" give "App\nTry it".
                    val text = listOf(title, arguments.getString(KEY_CONTENT), arguments.getString(KEY_URL))
                            .filter { !it.isNullOrEmpty() }.joinToString("\n")
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, title)
                            .putExtra(Intent.EXTRA_TEXT, text)
                    // The chooser title is the tapped target's label; the intent itself names no
                    // target app.
                    startActivity(Intent.createChooser(send, targets[which]))
                }
                .create()
    }
}
