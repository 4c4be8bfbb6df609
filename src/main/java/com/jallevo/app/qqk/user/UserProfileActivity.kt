/*
 * Shows the user's profile as labelled rows and lets each field be changed. Nick name and major
 * open a separate edit screen through startActivityForResult, and onActivityResult refreshes them
 * from UserManager. Gender, job and education use a choice-list dialog. Birthday and graduate year
 * use a date picker. Dialog and picker edits call ProfileRepositoryImpl and update UserManager and
 * the row only inside the callback passed to it. Each applied change sets RESULT_OK so the
 * launching screen can tell the profile was edited.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_user_profile.*
import kotlinx.android.synthetic.main.include_additional_profile.*
import kotlinx.android.synthetic.main.include_toolbar.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UserProfileActivity : BaseActivity() {

    companion object {
        /**
         * These codes tell onActivityResult which edit screen returned, so the two must stay
         * distinct.
         */
        private const val REQUEST_MODIFY_NICK_NAME = 1
        private const val REQUEST_MODIFY_MAJOR = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_my_document)
        profile_nick_name.setTitle(R.string.label_nick_name)
        // The row shows the stored value, and the click hands the same value to the edit screen as
        // KEY_OLD_CONTENT.
        profile_nick_name.setItemValue(UserManager.getNickName())
        profile_nick_name.setOnClickListener {
            val intent = Intent(this, UserProfileEditActivity::class.java)
            intent.putExtra("KEY_TYPE", "TYPE_NICK_NAME")
            intent.putExtra("KEY_OLD_CONTENT", UserManager.getNickName())
            startActivityForResult(intent, REQUEST_MODIFY_NICK_NAME)
        }
        profile_gender.setTitle(R.string.label_gender)
        profile_gender.setItemValue(UserManager.getGender())
        profile_gender.setOnClickListener {
            val fragment = ProfileChoiceListDialogFragment.newGenderInstance()
            fragment.setOnChoiceSelected {
                // UserManager stores the chosen id while the row shows the choice's name. Both are
                // written only inside the repository callback.
                ProfileRepositoryImpl.updateGender(it.id) {
                    UserManager.setGender(it.id)
                    profile_gender.setItemValue(it.name)
                    // Repeated setResult calls are harmless here because every one passes
                    // RESULT_OK, and the last value set before finish is the one returned.
                    setResult(Activity.RESULT_OK)
                }
            }
            fragment.show(supportFragmentManager, "TAG_GENDER")
        }
        profile_birthday.setTitle(R.string.label_birthday)
        profile_birthday.setItemValue(UserManager.getBirthday())
        profile_birthday.setOnClickListener { openBirthdayPicker() }
        profile_job.setTitle(R.string.label_job)
        profile_job.setItemValue(UserManager.getJob())
        profile_job.setOnClickListener {
            val fragment = ProfileChoiceListDialogFragment.newJobInstance()
            fragment.setOnChoiceSelected {
                ProfileRepositoryImpl.updateJob(it.id) {
                    UserManager.setJob(it.id)
                    profile_job.setItemValue(it.name)
                    setResult(Activity.RESULT_OK)
                }
            }
            fragment.show(supportFragmentManager, "TAG_JOB_OR_SCHOOL")
        }
        profile_education.setTitle(R.string.label_education)
        profile_education.setItemValue(UserManager.getEducation())
        profile_education.setOnClickListener {
            val fragment = ProfileChoiceListDialogFragment.newEducationInstance()
            fragment.setOnChoiceSelected {
                ProfileRepositoryImpl.updateEducation(it.id) {
                    UserManager.setEducation(it.id)
                    profile_education.setItemValue(it.name)
                    setResult(Activity.RESULT_OK)
                }
            }
            fragment.show(supportFragmentManager, "TAG_EDUCATION")
        }
        profile_major.setTitle(R.string.label_major)
        profile_major.setItemValue(UserManager.getMajor())
        profile_major.setOnClickListener {
            val intent = Intent(this, UserProfileEditActivity::class.java)
            intent.putExtra("KEY_TYPE", "TYPE_MAJOR")
            intent.putExtra("KEY_OLD_CONTENT", UserManager.getMajor())
            startActivityForResult(intent, REQUEST_MODIFY_MAJOR)
        }
        profile_graduate_year.setTitle(R.string.label_graduate_year)
        profile_graduate_year.setItemValue(UserManager.getGraduateYear())
        profile_graduate_year.setOnClickListener { openGraduateYearPicker() }
        // The extra section is added only when UserManager reports one. Clearing the container
        // first leaves it holding just this inflated layout.
        if (UserManager.hasAdditionalProfile()) {
            val additionalProfile = View.inflate(this, R.layout.include_additional_profile, null)
            profile_additional_layout.removeAllViews()
            profile_additional_layout.addView(additionalProfile)
            // additional_count belongs to the inflated layout, so the synthetic lookup can only
            // reach it after the addView above.
            additional_count.text = UserManager.getAdditionalProfileSummary()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK refreshes a row. The new value is read back from UserManager, not from
        // data, so cancelling leaves the row untouched.
        when (requestCode) {
            REQUEST_MODIFY_NICK_NAME -> {
                if (resultCode == Activity.RESULT_OK) {
                    profile_nick_name.setItemValue(UserManager.getNickName())
                    setResult(Activity.RESULT_OK)
                }
            }
            REQUEST_MODIFY_MAJOR -> {
                if (resultCode == Activity.RESULT_OK) {
                    profile_major.setItemValue(UserManager.getMajor())
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    private fun openBirthdayPicker() {
        // The type flags below, in the library's year, month, day, hour, minute, second order,
        // show only the date columns.
        val pickerView = TimePickerBuilder(this) { date, _ ->
            val timeMillis = date.time
            val currentTimeMillis = System.currentTimeMillis()
            // A date later than now shows a toast and returns before anything is sent or stored.
            if (currentTimeMillis < timeMillis) {
                ToastHelper.showToast("出生日期不得超过当前时间", this)
                return@TimePickerBuilder
            }
            // The server receives whole seconds as text, while UserManager keeps milliseconds. For
            // example, 946684800123 ms is sent as "946684800".
            ProfileRepositoryImpl.updateBirthday((timeMillis / 1000).toString()) {
                UserManager.setBirthday(timeMillis)
                profile_birthday.setItemValue(UserManager.getBirthday())
                setResult(Activity.RESULT_OK)
            }
        }.setType(
                booleanArrayOf(true, true, true, false, false, false)
        ).setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .build()
        // The picker starts at the current date rather than at the saved birthday.
        pickerView.setDate(Calendar.getInstance())
        pickerView.show()
    }

    private fun openGraduateYearPicker() {
        // Only the year column is shown, as set by the flags below.
        val pickerView = TimePickerBuilder(this) { date, _ ->
            val year = SimpleDateFormat("yyyy", Locale.PRC).format(date)
            ProfileRepositoryImpl.updateGraduateYear(year) {
                // The stored value and the row change only inside the repository callback,
                // matching the other pickers.
                UserManager.setGraduateYear(year)
                profile_graduate_year.setItemValue(UserManager.getGraduateYear())
                setResult(Activity.RESULT_OK)
            }
        }.setType(
                booleanArrayOf(true, false, false, false, false, false)
        ).setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .build()
        // The picker opens at the current year.
        pickerView.setDate(Calendar.getInstance())
        pickerView.show()
    }
}
