/*
 * Reads the active network from the system's ConnectivityManager and reduces it to online or
 * offline and to the kind of connection.
 */
package com.velrotor.reader.base.utils

import android.content.Context
import android.net.ConnectivityManager
import com.velrotor.reader.base.ContextHolder

object NetworksUtility {
    /**
     * Looked up again on each access, so no manager is held between calls.
     */
    private val manager
        get() = ContextHolder.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * With no active network the safe call gives null, which counts as not connected.
     */
    @JvmStatic
    fun isConnected(): Boolean = manager.activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun isOffline(): Boolean = !isConnected()

    /** The kind of the active network, as ConnectivityManager.TYPE_*; -1 without one. */
    @JvmStatic
    fun getNetworkType(): Int = manager.activeNetworkInfo?.type ?: -1

    /**
     * The cases are checked in order, so being offline wins; a connected network that is neither
     * Wi-Fi nor mobile, such as Ethernet, gives TYPE_INTERNET_UNKNOWN.
     */
    @JvmStatic
    fun getInternetConnectionType(): TypeInternetConnection = when {
        !isConnected() -> TypeInternetConnection.TYPE_NO_CONNECTION
        getNetworkType() == ConnectivityManager.TYPE_WIFI -> TypeInternetConnection.TYPE_WIFI
        getNetworkType() == ConnectivityManager.TYPE_MOBILE -> TypeInternetConnection.TYPE_MOBILE_DATA
        else -> TypeInternetConnection.TYPE_INTERNET_UNKNOWN
    }
}
