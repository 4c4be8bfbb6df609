/*
 * Lets the user edit one profile field, nickname or major, chosen by the string extra under
 * KEY_TYPE and prefilled from KEY_OLD_CONTENT. onCreate sets the prompt, the toolbar title and a
 * save action. Saving checks the text, sends it through the repository, and on success stores it
 * in UserManager, sets RESULT_OK and finishes. A failure only shows the returned message and keeps
 * the screen open.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.support.annotation.StringRes
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_user_profile_edit.*
import kotlinx.android.synthetic.main.include_toolbar.*

class UserProfileEditActivity : BaseActivity() {

    // Intent extra keys and the two type values; callers pass one of the TYPE values under
    // KEY_TYPE.
    companion object {
        const val KEY_TYPE = "KEY_TYPE"

        const val KEY_OLD_CONTENT = "KEY_OLD_CONTENT"

        const val TYPE_NICK_NAME = "TYPE_NICK_NAME"
        const val TYPE_MAJOR    = "TYPE_MAJOR"
    }

    // Copy of the edit box text, refreshed after each change by the watcher.
    private var inputContent = ""

    // Holds the KEY_TYPE extra; it stays empty when the extra is missing.
    private var editType = ""

    @StringRes
    private fun getToolbarTitle(): Int {
        // Any value other than the two types falls back to the app name.
        return when (editType) {
            TYPE_NICK_NAME -> R.string.label_modify_nick_name
            TYPE_MAJOR -> R.string.label_modify_major
            else -> R.string.app_name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_edit)

        // A missing extra becomes an empty string, which closes the screen at once.
        editType = intent.getStringExtra(KEY_TYPE) ?: ""
        if (editType.isEmpty()) {
            Toast.makeText(this, "参数错误，请返回重试", Toast.LENGTH_SHORT).show()
            finish()
            // Returning here stops setup, so no views are wired for an activity that is already
            // finishing.
            return
        }

        // Any type that is not the nickname, including unknown ones, gets the major prompt.
        if (editType == TYPE_NICK_NAME) {
            tv_introduce.text = "请填写您的昵称"
        } else {
            tv_introduce.text = "请填写您所学专业"
        }

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(getToolbarTitle())
        // The right-hand toolbar text acts as the save button.
        tv_right.run {
            visibility = View.VISIBLE
            text = "保存"
        }
        val oldContent = intent.getStringExtra(KEY_OLD_CONTENT) ?: ""
        // The field is prefilled before the watcher is attached, so inputContent stays empty until
        // the user edits.
        edit_content.setText(oldContent)
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                inputContent = s.toString()
            }
        })
        edit_content.requestFocus()

        tv_right.setOnClickListener {
            // Empty or whitespace-only input is rejected before either length check.
            if (edit_content.text.toString().isBlank()) {
                ToastHelper.showToast(getString(R.string.label_input_empty), this)
                return@setOnClickListener
            }
            // A non-empty type other than the two known ones passes the blank check but matches no
            // branch, so nothing is sent.
            when (editType) {
                TYPE_NICK_NAME -> {
                    // The limit counts trimmed characters, so "  abc  " counts as 3.
                    if (edit_content.text.toString().trim().length > 30) {
                        ToastHelper.showToast("昵称不能超过30个字符", this)
                        return@setOnClickListener
                    }
                    // The local cache changes only in the success callback, after the server
                    // accepts the value; the text is read again from the field at that point.
                    ExerciseRepository.ProfileRepositoryImpl.updateNickName(
                            edit_content.text.toString(),
                            success = {
                                UserManager.setNickName(edit_content.text.toString())
                                setResult(Activity.RESULT_OK)
                                finish()
                            },
                            fail = { _, msg ->
                                ToastHelper.showToast(msg, this)
                            }
                    )
                }
                TYPE_MAJOR -> {
                    // The same rule applies to the major, with a limit of 60 trimmed characters.
                    if (edit_content.text.toString().trim().length > 60) {
                        ToastHelper.showToast("专业不能超过60个字符", this)
                        return@setOnClickListener
                    }
                    ExerciseRepository.ProfileRepositoryImpl.updateMajor(
                            edit_content.text.toString(),
                            success = {
                                UserManager.setMajor(edit_content.text.toString())
                                setResult(Activity.RESULT_OK)
                                finish()
                            },
                            fail = { _, msg ->
                                ToastHelper.showToast(msg, this)
                            }
                    )
                }

            }
        }
    }
}
