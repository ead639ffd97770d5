package com.velrotor.reader.base.view

import android.util.TypedValue
import com.velrotor.reader.base.ContextHolder

/**
 * Turns a configured size in dp ("16" or "16dp") into pixels; no size is 0.
 */
class TransformationUnitDisplay {
    fun toPixels(value: String?): Int {
        if (value.isNullOrEmpty()) return 0
        val dp = value.removeSuffix("dp").trim().toFloat()
        val metrics = ContextHolder.getInstance().getContext().resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
