package com.jallevo.app.qqk.app

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

/**
 * The app's message dialog and its loading dialog.
 */
object AppDialogUtils {

    /**
     * Shows a message with an OK button; onDismiss runs when the dialog closes.
     */
    fun show(context: Context, message: String = "加载失败，请稍后重试", onDismiss: () -> Unit = {}) {
        // Only OK closes the dialog, but onDismiss also runs when it is dismissed by back or by a
        // tap outside, since it listens for dismissal rather than for the button.
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { onDismiss() }
                .show()
    }

    /**
     * Holds at most one loading dialog at a time.
     */
    object LoadingDialog {

        private var dialog: Dialog? = null

        /**
         * true shows the loading dialog with the message, false dismisses it.
         */
        fun show(context: Context, isShow: Boolean, message: String = "") {
            // Any earlier dialog is dismissed first, so a second show(true) replaces it instead of
            // leaving one behind, and show(false) does only this.
            dialog?.dismiss()
            dialog = null
            if (isShow) {
                dialog = ProgressDialog.show(context, null, message)
            }
        }
    }
}
