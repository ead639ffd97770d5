package com.velrotor.reader.base.utils

import android.content.Context
import android.net.ConnectivityManager
import com.velrotor.reader.base.ContextHolder

object NetworksUtility {
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = ContextHolder.getInstance().getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
