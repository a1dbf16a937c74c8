/*
 * Checks the first two screens: the splash starts MainActivity and closes once its logo animation
 * has ended, and the main screen hides its action bar title, loads its images and keeps the live
 * label blinking.
 */
package com.mivebex.mpexpresstv

import android.support.v7.app.ActionBar
import android.view.animation.Animation
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashHandsOverToMainScreenWhenItsAnimationEnds() {
        val splash = Robolectric.buildActivity(MainSplash::class.java).setup().get()
        assertTrue(splash.findViewById<android.view.View>(R.id.logoId).animation.hasEnded())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainScreenLoadsItsImagesAndBlinksTheLiveLabel() {
        val main = startApp(LiveApi.link("1.0", ""))
        // The images arrive after start-up, so the looper runs until both the play icon and the
        // live label background are set.
        idleUntil { main.playIcon.drawable != null && main.text_live.background != null }
        assertEquals(0, main.supportActionBar!!.displayOptions and ActionBar.DISPLAY_SHOW_TITLE)
        val blink = main.text_live.animation
        assertEquals(Animation.INFINITE, blink.repeatCount)
        assertFalse(blink.hasEnded())
    }
}
