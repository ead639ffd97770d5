package com.velrotor.reader.providers

/**
 * The ad providers whose SDKs a build may carry. Each lookup throws ClassNotFoundException when its
 * provider is not in the build.
 */
object AdProviderFactory {
    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun getCxenseProvider(): Class<*> = Class.forName("com.velrotor.reader.cxense.CxenseAdProvider")

    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun getAdtechProvider(): Class<*> = Class.forName("com.velrotor.reader.adtech.AdtechAdProvider")
}
