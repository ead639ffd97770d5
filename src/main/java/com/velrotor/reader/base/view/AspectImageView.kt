package com.velrotor.reader.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose height follows its width in the aspect ratio of the image it is to show.
 */
class AspectImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var ratio = 0f

    fun setAspectRatio(width: Int, height: Int) {
        ratio = if (width > 0) height.toFloat() / width else 0f
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio > 0) {
            setMeasuredDimension(measuredWidth, (measuredWidth * ratio).toInt())
        }
    }
}
