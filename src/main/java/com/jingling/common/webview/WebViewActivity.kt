/*
 * start packs url, title and the bar flag into the Intent. onCreate builds the layout in code: an
 * optional title above a WebView taking the rest of the height. JavaScript is on, and the plain
 * WebViewClient keeps link navigation inside this WebView.
 */
package com.jingling.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.*
import android.widget.*
import androidx.fragment.app.FragmentActivity

// A title bar (when the flag is true) over a WebView loading the url.
class WebViewActivity : FragmentActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, url: String?, title: String, showTitle: Boolean) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url", url).putExtra("title", title).putExtra("bar", showTitle))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this).apply { settings.javaScriptEnabled = true; webViewClient = WebViewClient() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A missing bar extra counts as true, so the title shows by default.
            if (intent.getBooleanExtra("bar", true)) addView(TextView(context).apply { text = intent.getStringExtra("title"); textSize = 18f; setPadding(32, 32, 32, 32) })
            // Width -1 is MATCH_PARENT; height 0 with weight 1 lets the WebView fill the space
            // under the title.
            addView(web, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        // A null or empty url loads nothing, leaving a blank page.
        intent.getStringExtra("url")?.takeIf { it.isNotEmpty() }?.let { web.loadUrl(it) }
    }
}
