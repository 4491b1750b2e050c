/*
 * Stand-in for the network status helper: reads the phone's connectivity.
 */
package com.mcu.iVMS.base

import android.content.Context
import android.net.ConnectivityManager
import unnamed.AppHolder

object NetStatusUtil {
    @Suppress("DEPRECATION")
    fun isWifiConnected(): Boolean {
        val manager = AppHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
