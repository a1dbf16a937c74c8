package com.mivebex.mpexpresstv

import android.app.Activity
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The live-link API on the loopback, one for the run (ApiClient keeps the first base URL it reads). */
object LiveApi {
    @Volatile
    var reply = MockResponse()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = reply
        }
        start()
        System.setProperty("api.base.url", url("/api/").toString())
    }

    fun link(version: String, url: String) = MockResponse().setBody("""{"data":[{"version":"$version","url":"$url"}]}""")
}

/** Runs the main thread, where network replies come back, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Starts the launcher activity as Android does and returns the main screen it hands over to, once its fetch is answered. */
fun startApp(reply: MockResponse): MainActivity {
    LiveApi.server // started before ApiClient first reads api.base.url
    LiveApi.reply = reply
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val main = follow(openScreen(intent)) as MainActivity
    idleUntil { ShadowToast.getTextOfLatestToast() != "Fetching Data..." }
    return main
}

/** Opens the app's screen that [from] started last. */
fun follow(from: Activity): Activity = openScreen(shadowOf(from).nextStartedActivity)

/** Creates, starts and resumes the app's screen that [intent] names, as Android does. */
@Suppress("UNCHECKED_CAST")
fun openScreen(intent: android.content.Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
