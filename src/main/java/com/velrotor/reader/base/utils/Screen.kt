package com.velrotor.reader.base.utils

import com.velrotor.reader.base.ContextHolder

object Screen {
    @JvmStatic
    fun isTablet(): Boolean = ContextHolder.getInstance().getContext().resources.configuration.smallestScreenWidthDp >= 600
}
