package com.velrotor.reader.utilities

class CheckConnection {
    companion object {
        // Pings google.com once; true when the ping process exits successfully
        fun isConnected(): Boolean {
            val command = "ping -c 1 google.com"
            // waitFor blocks the calling thread until the ping process ends.
            return Runtime.getRuntime().exec(command).waitFor() == 0
        }
    }
}
