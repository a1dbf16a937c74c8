/*
 * Shows a stream page in a WebView, taking its address from the live_link intent extra, with
 * JavaScript on and media allowed to play without a tap. A LoadingDialog opens when the activity
 * starts. It closes on whichever comes first: the chrome client reporting full progress, the page
 * finishing, or the back button. Followed links are loaded by the WebView itself through
 * shouldOverrideUrlLoading.
 */
package com.mivebex.mpexpresstv

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mivebex.mpexpresstv.helper.LoadingDialog

class WebPlayerActivity : AppCompatActivity() {

    private lateinit var pd: LoadingDialog
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_player)

        webView= findViewById(R.id.webView)

        pd= LoadingDialog()
        pd.show(this)

        val liveLink = intent.getStringExtra("live_link")
        webView.loadUrl(liveLink)
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = object : WebChromeClient() {

            // 100 is the top progress value, so the dialog closes as soon as loading is reported
            // complete.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    if (pd.isDialogVisible()) {
                        pd.dismiss()
                    }
                }
            }
        }
        webView.webViewClient= object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (pd.isDialogVisible()) {
                    pd.dismiss()
                }
            }

            // Returning true marks the navigation as handled here, so the page changes only
            // through the loadUrl call on Lollipop and newer. The chrome client is then swapped
            // for a plain one, and from then on only onPageFinished closes the loading dialog.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                //For android 5.0+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.url.toString())
                }

                webView.webChromeClient = WebChromeClient()
                return true
            }


        }
    }

    /**
     * Closing the dialog before finish keeps it from outliving the activity window it was created
     * on.
     */
    override fun onBackPressed() {
        if (pd.isDialogVisible()) {
            pd.dismiss()
        }
        finish()
    }

}
