package com.mivebex.mpexpresstv

import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.android.synthetic.main.activity_main.*

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashHandsOverToMainScreen() {
        val splash = Robolectric.buildActivity(MainSplash::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenBindsItsViews() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (main.playIcon.drawable != null && main.text_live.background != null) break
            Thread.sleep(20)
        }
        assertNotNull(main.playIcon.drawable)
        assertNotNull(main.text_live.background)
        println(main.text_live.animation)
    }
}
