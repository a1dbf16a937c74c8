package com.mivebex.mpexpresstv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's launcher activity,
 * then each screen that the app starts, and the user's steps in -Dsteps (comma-separated: a view's
 * id or text on the screen or its dialog, a menu item's id, or "back"). After each step it prints
 * the screen that shows, its texts, and any toast or dialog. Not in the test run; see README.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    private val screens = ArrayList<Activity>()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        for (step in System.getProperty("steps", "").split(',').filter { it.isNotBlank() }) {
            val screen = screens.lastOrNull() ?: break
            println("> $step on ${screen.javaClass.simpleName}")
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val view = dialog?.window?.decorView?.let { find(it, step) } ?: find(screen.window.decorView, step)
            when {
                view != null -> view.performClick()
                step == "back" -> screen.onBackPressed()
                else -> shadowOf(screen).clickMenuItem(app.resources.getIdentifier(step, "id", app.packageName))
            }
            show(screen)
        }
    }

    private fun open(intent: Intent) {
        val screen = openScreen(intent)
        screens += screen
        println("screen ${screen.javaClass.simpleName} ${extras(intent)}")
        show(screen)
    }

    /** Lets the main thread run for a while (network replies come back on it), then prints. */
    private fun show(screen: Activity) {
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        if (ShadowToast.shownToastCount() > 0) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        ShadowToast.reset()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }
            ?.takeIf { it.isNotEmpty() }?.let { println("  dialog: $it") }
        val next = shadowOf(screen).nextStartedActivity
        if (screen.isFinishing && screens.remove(screen)) println("  (${screen.javaClass.simpleName} closed)")
        else println("  texts: ${texts(screen.window.decorView)}")
        if (next?.component?.packageName == screen.packageName) open(next!!) else if (next != null) println("  started $next ${extras(next)}")
    }

    private fun extras(intent: Intent): String = intent.extras?.let { e ->
        e.keySet().map { "$it=${e.get(it).let { v -> if (v is Intent) "$v ${extras(v)}" else v }}" }.toString()
    } ?: ""

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(root: View) = views(root).filter { it is TextView && it.isShown && it.text.isNotEmpty() }.map { (it as TextView).text }

    private fun find(root: View, step: String) = views(root).firstOrNull {
        (it.id != View.NO_ID && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == step) || (it as? TextView)?.text?.toString() == step
    }
}
