package dk.telrevel.affaldsportal2

import android.content.Context
import android.net.ConnectivityManager

object AppUtils {

    /**
     * True when the device has a connected network.
     */
    fun haveNetworkConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
