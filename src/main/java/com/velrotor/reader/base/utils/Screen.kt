/*
 * Reads the current configuration of the app's context for orientation and screen size class.
 */
package com.velrotor.reader.base.utils

import com.velrotor.reader.base.ContextHolder

object Screen {
    @JvmStatic
    fun isLandscape(): Boolean =
        ContextHolder.getInstance().getContext().resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /**
     * A large tablet needs 720dp or more, so it also counts as a tablet, whose bound is 600dp.
     */
    @JvmStatic
    fun isLargeTablet(): Boolean = ContextHolder.getInstance().getContext().resources.configuration.smallestScreenWidthDp >= 720

    @JvmStatic
    fun isTablet(): Boolean = ContextHolder.getInstance().getContext().resources.configuration.smallestScreenWidthDp >= 600
}
