package com.velrotor.reader.base.utils.extensions

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.view.TransformationUnitDisplay

/**
 * Puts 8dp between the items of a list of the given number of columns, once per list.
 */
fun addSpacingDecoration(recyclerView: RecyclerView, columns: Int) {
    if (recyclerView.itemDecorationCount > 0) return
    val spacing = TransformationUnitDisplay().dpToPixels(8)
    recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            outRect.set(if (position % columns == 0) 0 else spacing / 2, if (position < columns) 0 else spacing, 0, 0)
        }
    })
}
