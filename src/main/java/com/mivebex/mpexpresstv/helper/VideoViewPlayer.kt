/*
 * Plays the address from the VideoURL intent extra in a VideoView with a MediaController, showing
 * a LoadingDialog until the media is prepared. A setup exception or playback error closes the
 * dialog, shows a toast and finishes the activity. Once the media is prepared, the controller's
 * seek bar disables itself on the first touch, so live streams can't be scrubbed. Playback pauses
 * in onPause and starts again in onResume.
 */
package com.mivebex.mpexpresstv.helper

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.Toast
import com.mivebex.mpexpresstv.R
import kotlinx.android.synthetic.main.activity_video_view_player.*

class VideoViewPlayer : AppCompatActivity() {

    private var videoURL = ""
    private lateinit var mediacontroller: MediaController
    private lateinit var pDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view_player)

        videoURL = intent.getStringExtra("VideoURL")
        Log.d("VideoURL", ": $videoURL")
        pDialog = LoadingDialog()
        pDialog.show(this)
        try {
            mediacontroller = MediaController(this)
            // Anchoring to the video view places the controller bar over it.
            mediacontroller.setAnchorView(this.videoView1)

            val uri = Uri.parse(videoURL)
            videoView1.setMediaController(mediacontroller)
            videoView1.setVideoURI(uri)
        } catch (e: Exception) {
            Log.d("Error", e.message)
            e.printStackTrace()
            if (pDialog.isDialogVisible())
                pDialog.dismiss()
            Toast.makeText(this, "Sorry no live data..", Toast.LENGTH_SHORT).show()
            finish()
        }

        videoView1.requestFocus()
        videoView1.setOnPreparedListener {

            if (pDialog.isDialogVisible())
                pDialog.dismiss()
            videoView1.start()
            // The seek bar belongs to the platform's MediaController layout, so its id is looked
            // up by name in the android package instead of through R.
            val id = resources
                .getIdentifier("mediacontroller_progress", "id", "android")
            val seekBar = mediacontroller
                .findViewById(id) as SeekBar
            // Seeking is disabled for live streams
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // Disabling the bar as soon as a drag starts or ends blocks any further seeking,
                // while progress updates are left alone.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    seekBar.isEnabled = false
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    seekBar.isEnabled = false
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                }
            })
        }

        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and no completion listener is called.
        videoView1.setOnErrorListener {_ , _ , _ ->
            Log.d("Error", "setOnErrorListener ")
            if (pDialog.isDialogVisible())
                pDialog.dismiss()
            Toast.makeText(this, "Sorry! Error!", Toast.LENGTH_SHORT).show()
            finish()
            true
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onPause() {
        Log.d("VideoView", "onPause called")
        super.onPause()
        videoView1?.pause()
    }

    override fun onResume() {
        super.onResume()
        Log.d("VideoView", "onResume called")
        videoView1?.start()
    }
}
