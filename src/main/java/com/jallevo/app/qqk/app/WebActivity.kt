/*
 * Opens a WebView screen for a url passed in through start(). The page loads once in onCreate, and
 * the toolbar title follows the page's own title as it arrives.
 */
package com.jallevo.app.qqk.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.chdoctor.R
import kotlinx.android.synthetic.main.activity_web.*
import kotlinx.android.synthetic.main.include_toolbar.*

/**
 * Loads the page given under KEY_URL in a WebView; the toolbar shows the page's title.
 */
class WebActivity : BaseActivity() {

    companion object {
        const val KEY_URL = "KEY_URL"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra(KEY_URL, url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        toolbar_back.setOnClickListener { finish() }
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to a
        // browser.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                toolbar_title.text = title
            }
        }
        // A missing extra loads an empty url rather than passing null.
        web_view.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }
}
