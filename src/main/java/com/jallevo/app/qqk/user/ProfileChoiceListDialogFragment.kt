/*
 * Picks its table from a string resource id stored in the arguments, and the same id serves as the
 * dialog title. The table is mapped to Choice objects and shown as an AlertDialog item list, and a
 * tap passes the Choice at that index. The listener is held only in a field, so it has to be set
 * again after the fragment is recreated.
 */
package com.jallevo.app.qqk.user

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.qqk.chdoctor.R

/**
 * Lists one of UserManager's choice tables (gender, job, education); a tap hands the choice on and closes.
 */
class ProfileChoiceListDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_KIND = "KEY_KIND"

        fun newGenderInstance() = newInstance(R.string.label_gender)

        fun newJobInstance() = newInstance(R.string.label_job)

        fun newEducationInstance() = newInstance(R.string.label_education)

        private fun newInstance(kind: Int): ProfileChoiceListDialogFragment {
            val fragment = ProfileChoiceListDialogFragment()
            fragment.arguments = Bundle().apply { putInt(KEY_KIND, kind) }
            return fragment
        }
    }

    class Choice(val id: String, val name: String)

    private var onChoiceSelected: ((Choice) -> Unit)? = null

    fun setOnChoiceSelected(listener: (Choice) -> Unit) {
        onChoiceSelected = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val kind = arguments.getInt(KEY_KIND)
        // Any kind other than gender or job falls through to the education table.
        val choices = when (kind) {
            R.string.label_gender -> UserManager.genderChoices
            R.string.label_job -> UserManager.jobChoices
            else -> UserManager.educationChoices
        }.map { Choice(it.first, it.second) }
        // A tap on an item of setItems also closes the dialog, so no explicit dismiss is needed.
        return AlertDialog.Builder(activity)
                .setTitle(kind)
                .setItems(choices.map { it.name }.toTypedArray()) { _, which -> onChoiceSelected?.invoke(choices[which]) }
                .create()
    }
}
