/*
 * Shows the logo with a zoom-out animation and, when that animation ends, opens MainActivity and
 * finishes itself, so back does not return to this screen.
 */
package com.mivebex.mpexpresstv

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_mainsplash.*

class MainSplash : AppCompatActivity() {

  // Kept as a field so onAnimationEnd can check the finished animation's identity against it.
  private  lateinit var animZoomOut: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mainsplash)
        Glide.with(applicationContext).load(R.drawable.mp_logo).into(logoId)
        animZoomOut = AnimationUtils.loadAnimation(applicationContext, R.anim.zoom_out)
        logoId.startAnimation(animZoomOut)
        // Setting the listener just after startAnimation still catches the end, since the
        // animation only runs once the view is drawn after onCreate returns.
        animZoomOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // Only the end of this zoom animation moves on to the main screen.
                if (animation === animZoomOut) {
                    startActivity(Intent(this@MainSplash, MainActivity::class.java))
                    finish()
                }

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })

    }
}
