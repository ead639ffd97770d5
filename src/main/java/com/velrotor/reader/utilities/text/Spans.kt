package com.velrotor.reader.utilities.text

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

/** The text with the span over all of it. */
fun SpannableString.addSpan(span: Any): SpannableString = apply { setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

/** Appends the drawable as an image at its own size. */
fun SpannableStringBuilder.appendDrawable(drawable: Drawable): SpannableStringBuilder {
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    return append(" ", ImageSpan(drawable), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
