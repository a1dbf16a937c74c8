/*
 * Follows taps from the main screen into each screen the app opens and checks how that screen
 * behaves. The checks cover the stream player's loading dialog, seek bar, pause and error
 * handling, the WebView setup of the YouTube and web players, the section pages with their titles,
 * the share chooser and the exit prompt. Every test starts the app with a version 1.0 reply.
 */
package com.mivebex.mpexpresstv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.VideoView
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Starts the app with link as the live link, taps play and opens the screen that the tap
     * started; follow fails if no screen was started.
     */
    private fun tapPlayLive(link: String): Activity {
        val main = startApp(LiveApi.link("1.0", link))
        main.playLive.performClick()
        return follow(main)
    }

    @Test
    fun streamPlayerPlaysOncePreparedLocksItsSeekBarAndClosesOnError() {
        val player = tapPlayLive("https://streams.example/live.m3u8")
        val video = player.findViewById<VideoView>(R.id.videoView1)
        val shadow = shadowOf(video)
        assertEquals("https://streams.example/live.m3u8", shadow.videoURIString)
        // The loading dialog stays up until the prepared callback fires, and playback starts only
        // then.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadow.onPreparedListener.onPrepared(null)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(ShadowVideoView.START, shadow.currentVideoState)

        // The seek bar belongs to the VideoView's MediaController, which is reached through
        // VideoView's private mMediaController field and the framework id
        // mediacontroller_progress.
        val controller = MediaController::class.java.cast(video.javaClass.getDeclaredField("mMediaController").apply { isAccessible = true }.get(video))
        val seekBar = controller.findViewById<SeekBar>(player.resources.getIdentifier("mediacontroller_progress", "id", "android"))
        val now = SystemClock.uptimeMillis()
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Even after a touch-down, the seek bar stays disabled.
        assertFalse(seekBar.isEnabled)

        // Pausing the screen pauses the video and resuming starts it again, as the previous and
        // current states show.
        getInstrumentation().callActivityOnPause(player)
        getInstrumentation().callActivityOnResume(player)
        assertEquals(ShadowVideoView.PAUSE, shadow.prevVideoState)
        assertEquals(ShadowVideoView.START, shadow.currentVideoState)

        // The error listener returns true to mark the error as handled, then shows a toast and
        // closes the player.
        assertTrue(shadow.onErrorListener.onError(null, 1, 0))
        assertEquals("Sorry! Error!", ShadowToast.getTextOfLatestToast())
        assertTrue(player.isFinishing)
    }

    @Test
    fun youTubePlayerPlaysTheVideoOnItsEmbedPage() {
        val player = tapPlayLive("https://www.youtube.com/watch?v=dQw4w9WgXcQ")
        val web = player.findViewById<WebView>(R.id.webView)
        // The id from the watch link goes into the embed URL with autoplay=1.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun webPlayerLoadsTheLinkUntilDoneFollowsLinksAndClosesOnBack() {
        val player = tapPlayLive("https://app.viloud.tv/player/1")
        val web = player.findViewById<WebView>(R.id.webView)
        assertEquals("https://app.viloud.tv/player/1", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertFalse(web.settings.mediaPlaybackRequiresUserGesture)
        // A progress dialog covers the page until the WebViewClient's onPageFinished runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(web).webViewClient.onPageFinished(web, "https://app.viloud.tv/player/1")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A dynamic proxy implements WebResourceRequest; only getUrl answers, and every other
        // method returns null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse("https://app.viloud.tv/player/2") else null
        } as WebResourceRequest
        // A true result means the client handled the link itself by loading it into the same
        // WebView.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request))
        assertEquals("https://app.viloud.tv/player/2", shadowOf(web).lastLoadedUrl)
        player.onBackPressed()
        assertTrue(player.isFinishing)
    }

    @Test
    fun eachSectionButtonOpensItsPageWithItsTitle() {
        val main = startApp(LiveApi.link("1.0", ""))
        // Each section button maps to the page URL and the action bar title it should show, joined
        // by a space.
        mapOf(
            main.election to "http://newschannel.example/survey.htm popular candidates survey",
            main.swayamvar to "http://newschannel.example/swayamvar.htm swayamvaram",
            main.budding to "http://newschannel.example/budding.htm budding talents",
            main.property to "http://newschannel.example/property.htm property show",
            main.story to "http://newschannel.example/story.htm story time"
        ).forEach { (button, expected) ->
            button.performClick()
            // The cast gives access to supportActionBar, which holds the page's title.
            val page = follow(main) as AppCompatActivity
            assertEquals(expected, "${shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl} ${page.supportActionBar!!.title}")
        }
    }

    @Test
    fun shareOpensTheChooserWithTheAppText() {
        val main = startApp(LiveApi.link("1.0", ""))
        // The share item starts a chooser whose inner ACTION_SEND intent carries the app name as
        // subject and text that ends with this package's store query.
        shadowOf(main).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.mivebex.mpexpresstv"))
    }

    @Test
    fun backAsksBeforeExitingAndYesGoesHome() {
        val main = startApp(LiveApi.link("1.0", ""))
        main.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure you want to exit?", shadowOf(ask).message)
        // ShadowAlertDialog returns a framework android.app.AlertDialog, so that class's button
        // constants are used.
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil { !ask.isShowing }
        assertFalse(main.isFinishing)

        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { main.isFinishing }
        // Yes finishes the main screen and starts a home-category intent.
        assertTrue(shadowOf(main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }
}
