// Stand-in for ImagePicker of the app maker's base library (com.jallevo.app.rx.base, not served): pick() only.
// A headless support Fragment starts ACTION_GET_CONTENT for image/*, receives the result itself, copies the picked
// content Uri to a cache file and hands the list on.
package com.jallevo.app.rx.base.image

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import java.io.File

object ImagePicker {

    fun pick(activity: FragmentActivity, callback: (List<File>) -> Unit) {
        val fragment = PickerFragment()
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction().add(fragment, "ImagePicker").commit()
    }

    class PickerFragment : Fragment() {
        var callback: ((List<File>) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            fragmentManager.beginTransaction().remove(this).commit()
            val uri = data?.data
            if (resultCode != Activity.RESULT_OK || uri == null) return
            val file = File(activity.cacheDir, "picked_" + System.currentTimeMillis())
            activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            callback?.invoke(listOf(file))
        }
    }
}
