package com.velrotor.reader.utilities

import com.velrotor.reader.base.utils.NetworksUtility

class CheckConnection {
    companion object {
        // True when the device has a connected network; asks the system without blocking the thread
        fun isConnected(): Boolean {
            return NetworksUtility.isConnected()
        }
    }
}
