package com.mivebex.mpexpresstv.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mivebex.mpexpresstv.R

/**
 * Shows the "title" extra in the action bar and loads the page from the "web" extra in a WebView.
 */
class WebActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_player)
        title = intent.getStringExtra("title")

        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links followed on the page stay in this WebView.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("web"))
    }
}
