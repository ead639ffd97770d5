package com.velrotor.reader.base.view

import android.util.TypedValue
import com.velrotor.reader.base.ContextHolder

/**
 * Turns a configured size in dp ("16" or "16dp") into pixels; no size is 0.
 */
class TransformationUnitDisplay {
    fun toPixels(value: String?): Int =
        if (value.isNullOrEmpty()) 0 else dpToPixels(value.removeSuffix("dp").trim().toFloat())

    fun dpToPixels(dp: Number): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), ContextHolder.getInstance().getContext().resources.displayMetrics
        ).toInt()
}
