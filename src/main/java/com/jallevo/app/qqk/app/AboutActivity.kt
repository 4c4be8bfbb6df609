/*
 * Shows the About screen with the app name followed by "V1.1". Nine taps on the name append a
 * fixed build line, after which the tap listener is removed so the line is added only once.
 */
package com.jallevo.app.qqk.app

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R

class AboutActivity : BaseActivity() {

    /**
     * Counts taps on the name and is never reset; the count stops mattering once the listener is
     * removed.
     */
    private var clickTimes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_about_us)

        // Builds the label by concatenation, for example app name plus "V" plus "1.1".
        var version = getString(R.string.app_name)
        version += "V"
        version += "1.1"
        val tvName = findViewById<TextView>(R.id.about_name)
        tvName.text = version

        // 连续点击9次后显示构建信息
        findViewById<TextView>(R.id.about_name).setOnClickListener {
            // Taps one through eight only increment the count and return; the ninth tap goes on to
            // append the build line.
            clickTimes++
            if (clickTimes < 9) {
                return@setOnClickListener
            }
            val name = findViewById<TextView>(R.id.about_name).text.toString()
            val nameWithBuild = name + "\nbuild release QQKChDoctorAliwxpayXiaomi 37"

            findViewById<TextView>(R.id.about_name).text = nameWithBuild
            // Clearing the listener stops later taps from appending the build line again.
            findViewById<TextView>(R.id.about_name).setOnClickListener(null)
        }

    }
}
