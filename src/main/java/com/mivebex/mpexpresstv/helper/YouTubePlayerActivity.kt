package com.mivebex.mpexpresstv.helper

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mivebex.mpexpresstv.R

/**
 * Plays the YouTube video whose id comes in the "video_id" extra, on YouTube's embed page in a
 * WebView.
 */
class YouTubePlayerActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_player)

        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra("video_id") + "?autoplay=1")
    }

    companion object {
        private val VIDEO_ID = Regex("(?:[?&]v=|/embed/|/live/|/shorts/|/v/|youtu\\.be/)([\\w-]{11})")

        /** Takes the 11-character id out of a watch, youtu.be, embed, live or shorts link; "" if none. */
        fun parseYoutubeVideoId(url: String): String = VIDEO_ID.find(url)?.groupValues?.get(1) ?: ""
    }
}
