/*
 * Runs the home screen: a live-stream button, buttons that open fixed web pages in WebActivity, a
 * share menu item and an exit confirmation. If the network is up when the screen is created,
 * getLiveLink(false) fetches the stream link and the server's app version, and offers an update
 * when that version differs from the installed one. A tap on the live button goes through
 * playLive, which launches a player chosen by the URL's shape. If no fetch has succeeded yet,
 * playLive instead starts getLiveLink(true), whose callback calls playLive again. isAllowed,
 * androidLiveUrl and isFetchingForTap are the state these calls share.
 */
package com.mivebex.mpexpresstv

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.Toast
import com.mivebex.mpexpresstv.helper.Utils
import com.mivebex.mpexpresstv.helper.VideoViewPlayer
import com.mivebex.mpexpresstv.helper.YouTubePlayerActivity
import com.mivebex.mpexpresstv.model.response.ItemResponse
import com.mivebex.mpexpresstv.retrofit.ApiClient
import com.mivebex.mpexpresstv.retrofit.ApiInterface
import com.mivebex.mpexpresstv.webview.WebActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * Set only after a successful fetch; it guards the reads of the two lateinit fields below,
     * which would throw if read before they are assigned.
     */
    private var isAllowed = false
    /**
     * Taken from the first item of the fetch response; playLive chooses the player by substrings
     * of it.
     */
    private lateinit var androidLiveUrl: String
    /**
     * Server-side version string that showVersionUpdatePopup compares with the installed
     * versionName.
     */
    private lateinit var appVersion: String
    // True while a tap's fetch is under way, so further taps don't start another fetch and player.
    private var isFetchingForTap = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The live background is loaded into a custom target so the drawable becomes the
        // background of text_live rather than an image inside it.
        Glide.with(applicationContext).load(R.drawable.play).into(playIcon)
        Glide.with(applicationContext).asDrawable()
                .load(R.drawable.live_bg)
                .into(object : CustomTarget<Drawable>(){
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        this@MainActivity.text_live.background = resource
                    }

                    // Nothing is released here, so the background drawable stays set after Glide
                    // clears the load.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        // The network is checked here and again inside playLive; the offline case at this level
        // shows a snackbar rather than playLive's toast.
        playLive.setOnClickListener {
            if (Utils.isNetworkAvailable(applicationContext)) {
                playLive()
            } else {
                Utils.showSnackView(
                    getString(R.string.network_connection),
                    snackView
                )
            }
        }
        val blinkAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.blink)
        text_live.startAnimation(blinkAnim)

        election.setOnClickListener {
            sendWebIntent("http://newschannel.example/survey.htm", "popular candidates survey")
        }

        swayamvar.setOnClickListener {
            sendWebIntent("http://newschannel.example/swayamvar.htm", "swayamvaram")
        }

        budding.setOnClickListener {
            sendWebIntent("http://newschannel.example/budding.htm", "budding talents")
        }

        property.setOnClickListener {
            sendWebIntent("http://newschannel.example/property.htm", "property show")
        }

        story.setOnClickListener {
            sendWebIntent("http://newschannel.example/story.htm", "story time")
        }

        // Prefetch without a tap; when offline nothing is fetched here and the first tap does the
        // fetch instead.
        if (Utils.isNetworkAvailable(applicationContext)) {
            getLiveLink(false)
        }
    }

    /**
     * Network, then fetch state, then URL kind are checked in that order. A first tap before any
     * fetch has finished triggers getLiveLink(true), which calls back here once the URL is known;
     * taps while that fetch is under way do nothing.
     */
    private fun playLive() {
        if (Utils.isNetworkAvailable(this)) {
            if (isAllowed) {
                if (!TextUtils.isEmpty(androidLiveUrl)) {
                    // Pick the player by the kind of stream link
                    if (androidLiveUrl.contains(".m3u8") ||
                        androidLiveUrl.contains(".mp4")
                    ) {
                        // A link containing .m3u8 or .mp4, such as a path ending in /index.m3u8,
                        // is handed to VideoViewPlayer under the "VideoURL" extra.
                        val intent = Intent(this, VideoViewPlayer::class.java)
                        intent.putExtra("VideoURL", androidLiveUrl)
                        startActivity(intent)
                    } else if (androidLiveUrl.contains("www.you") || androidLiveUrl.contains("www.youtube.com/watch")) {
                        val videoId = YouTubePlayerActivity.parseYoutubeVideoId(androidLiveUrl)

                        val intent = Intent(this, YouTubePlayerActivity::class.java)
                        intent.putExtra("video_id", videoId)
                        // NO_HISTORY keeps the YouTube player out of the back stack once the user
                        // leaves it.
                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        startActivity(intent)
                    } else if (androidLiveUrl.contains("app.viloud.tv")) {
                        val intent = Intent(this, WebPlayerActivity::class.java)
                        intent.putExtra("live_link", androidLiveUrl)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this, "Sorry live stream cannot be played...", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Sorry live streaming not available...", Toast.LENGTH_SHORT).show()
                }
            } else if (!isFetchingForTap) {
                // The flag is set before the call because the callback is asynchronous, and a
                // second tap may arrive before it runs.
                isFetchingForTap = true
                getLiveLink(true)
            }
        } else {
            Toast.makeText(this@MainActivity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * click separates the startup prefetch, which may show the version popup and does not play,
     * from a tap fetch, which clears the tap flag and then plays. Retrofit's enqueue delivers the
     * callbacks on the Android main thread, so the toasts and field writes happen there.
     */
    private fun getLiveLink(click: Boolean) {
        Toast.makeText(this@MainActivity, "Fetching Data...", Toast.LENGTH_SHORT).show()
        val apiService = ApiClient.client.create(ApiInterface::class.java)
        val params = HashMap<String, String>()
        params["item"] = "mp"
        val dataCall = apiService.getLiveUrl(params)
        dataCall.enqueue(object : Callback<ItemResponse> {
            override fun onResponse(call: Call<ItemResponse>, response: Response<ItemResponse>) {
                // The flag is cleared before the success check, so a non-success response also
                // lets the next tap fetch again.
                if (click) isFetchingForTap = false
                if (response.isSuccessful) {
                    // Only the first entry of itemList is read.
                    androidLiveUrl = response.body()!!.itemList[0].url!!
                    appVersion = response.body()!!.itemList[0].version!!
                    // The version popup is shown only for the startup prefetch, so a fetch started
                    // by a tap goes straight to playback.
                    if (!click) showVersionUpdatePopup()
                    // isAllowed is set after both fields are assigned, so the playLive call below
                    // can read them.
                    isAllowed = true
                    Toast.makeText(this@MainActivity, "Fetching Data Completed", Toast.LENGTH_SHORT).show()
                    // Re-enters playLive with isAllowed now true, so it goes on to player
                    // selection instead of fetching again.
                    if (click) playLive()
                }
            }

            override fun onFailure(call: Call<ItemResponse>, t: Throwable) {
                // Failure also clears the flag so the next tap retries the fetch.
                if (click) isFetchingForTap = false
                Toast.makeText(this@MainActivity, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Any difference in the strings shows the dialog, not only a higher server version: installed
     * "1.2" against server "1.1" also prompts. Exceptions from the package lookup are printed and
     * the dialog is skipped.
     */
    private fun showVersionUpdatePopup() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = pInfo.versionName
            Log.i("app_ver", "" + versionName)
            if (versionName != appVersion) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("A new version of the app is available. Please update the app.")
                        .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                        .setPositiveButton("Update") { dialog, _ ->
                            dialog.dismiss()
                            // The market scheme opens the store app; if no activity handles it,
                            // ActivityNotFoundException leads to the web store page instead.
                            val uri = Uri.parse("market://details?id=" + applicationContext.packageName)
                            val gotoMarket = Intent(Intent.ACTION_VIEW, uri)
                            try {
                                startActivity(gotoMarket)
                            } catch (ex: ActivityNotFoundException) {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + applicationContext.packageName)))
                            }
                        }
                builder.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens WebActivity with the page address in the "web" extra and the label in the "title"
     * extra.
     */
    private fun sendWebIntent(web: String, title: String) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("web", web)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns the superclass result even when the share item was handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.menu_share) {
                val appPackageName = packageName
                val strBody = "Download ${getString(R.string.app_name)}" +
                        " App now from Google Play store. \n" +
                        "https://play.google.com/store/apps/details?id=$appPackageName"
                val share = Intent(Intent.ACTION_SEND)
                // A wildcard type lets the chooser offer any app that accepts ACTION_SEND.
                share.type = "*/*"
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                share.putExtra(Intent.EXTRA_TEXT, strBody)
                startActivity(Intent.createChooser(share, "Share App"))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back never closes the activity directly, because super is not called. "yes" finishes and
        // brings the home screen forward, and "no" only dismisses the dialog.
        android.app.AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("yes") { _, _ ->
                    finish()
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.addCategory(Intent.CATEGORY_HOME)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                .setNegativeButton("no") { dialog, _ ->
                    dialog.dismiss()
                }
                .setIcon(R.mipmap.ic_launcher_round)
                .show()
    }
}
