/*
 * Checks how the main screen uses the live-link reply that LiveApi serves: the startup request and
 * the version prompt, the screen picked for each kind of link, the fetch on a later tap, and
 * taking a YouTube id out of a link. Each test starts the app through startApp with the reply it
 * needs, then reads what Robolectric recorded, such as started intents, toasts, dialogs and views.
 */
package com.mivebex.mpexpresstv

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.mivebex.mpexpresstv.helper.VideoViewPlayer
import com.mivebex.mpexpresstv.helper.YouTubePlayerActivity
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveLinkTest {

    @Test
    fun startUpFetchPromptsForAnotherVersionAndFallsBackToTheStorePage() {
        val store = "https://play.google.com/store/apps/details?id=com.mivebex.mpexpresstv"
        // A reply with version 2.0 brings up the prompt whose positive button is clicked below,
        // while the later 1.0 reply leaves the latest dialog closed.
        val main = startApp(LiveApi.link("2.0", "https://streams.example/live.m3u8"))
        val request = LiveApi.server.takeRequest()
        assertEquals("POST /api/get_live_link.php", "${request.method} ${request.path}")
        assertEquals("item=mp", request.body.readUtf8())
        // Nothing handles market: here, only the web store page.
        shadowOf(main.application).checkActivities(true)
        // Only the https store page gets a resolver, so under checkActivities that intent can
        // start and any other view intent fails.
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(store, shadowOf(main).nextStartedActivity.dataString)

        startApp(LiveApi.link("1.0", "https://streams.example/live.m3u8"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A server that drops the connection before replying makes the fetch fail, which the app
        // reports with a toast.
        startApp(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapOnPlayLiveOpensThePlayerForTheKindOfLink() {
        // Each link maps to the screen it should start with its one extra, or to the toast shown
        // when nothing starts: a stream, a watch link, a player page, any other page, and an empty
        // link.
        mapOf(
            "https://streams.example/live.m3u8" to "VideoViewPlayer VideoURL=https://streams.example/live.m3u8",
            "https://www.youtube.com/watch?v=dQw4w9WgXcQ" to "YouTubePlayerActivity video_id=dQw4w9WgXcQ",
            "https://app.viloud.tv/player/1" to "WebPlayerActivity live_link=https://app.viloud.tv/player/1",
            "https://streams.example/page.html" to "toast Sorry live stream cannot be played...",
            "" to "toast Sorry live streaming not available..."
        ).forEach { (link, expected) ->
            val main = startApp(LiveApi.link("1.0", link))
            main.playLive.performClick()
            val started = shadowOf(main).nextStartedActivity
            // single() fails the test unless the started intent carries exactly one extra.
            val extra = started?.extras?.keySet()?.single()
            // The link is the failure message, and the compared text joins the short class name
            // with the extra, as in "YouTubePlayerActivity video_id=dQw4w9WgXcQ".
            assertEquals(link, expected, if (started == null) "toast ${ShadowToast.getTextOfLatestToast()}"
                else "${started.component!!.shortClassName.substringAfterLast('.')} $extra=${started.getStringExtra(extra)}")
        }
    }

    @Test
    fun firstTapFetchesThenPlaysAndWithoutNetworkShowsTheSnackbar() {
        // The startup fetch fails, so the first tap has no link and fetches again, this time
        // getting the .mp4 reply set next.
        val main = startApp(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        LiveApi.reply = LiveApi.link("1.0", "https://streams.example/live.mp4")
        main.playLive.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(VideoViewPlayer::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a tap shows the network_connection snackbar and starts no
        // screen.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.playLive.performClick()
        idleUntil { main.findViewById<TextView>(android.support.design.R.id.snackbar_text) != null }
        assertEquals(main.getString(R.string.network_connection),
            main.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun youTubeIdIsTakenOutOfEachKindOfLink() {
        // The id is the 11 characters after v=, /embed/, /live/ or youtu.be/, and it ends before
        // any later query such as &t=5 or ?si=x; a channel link matches none of these and gives
        // "".
        listOf("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5", "https://www.youtu.be/dQw4w9WgXcQ",
            "https://www.youtube.com/embed/dQw4w9WgXcQ", "https://www.youtube.com/live/dQw4w9WgXcQ?si=x")
            .forEach { assertEquals(it, "dQw4w9WgXcQ", YouTubePlayerActivity.parseYoutubeVideoId(it)) }
        assertEquals("", YouTubePlayerActivity.parseYoutubeVideoId("https://www.youtube.com/channel/x"))
    }
}
