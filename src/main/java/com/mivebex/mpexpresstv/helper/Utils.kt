/*
 * Static helpers that check for an active network and show a short Snackbar message.
 */
package com.mivebex.mpexpresstv.helper

import android.content.Context
import android.net.ConnectivityManager
import android.support.design.widget.Snackbar
import android.view.View

class Utils {

    companion object{

        fun isNetworkAvailable(context: Context):Boolean{
            // A missing connectivity service gives a null manager, which the safe call turns into
            // a false result.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            val activeNetworkInfo = connectivityManager?.activeNetworkInfo
            return activeNetworkInfo!=null //connected
        }

        fun showSnackView(message: String, view: View) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
        }
    }
}
