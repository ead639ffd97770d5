/*
 * Builds a horizontal row of two equal-weight image views for the spread's left and right page
 * numbers. Each page image is decoded from the storage picked in the settings when the view is
 * created. The spread and catalog come from the arguments that newInstance sets.
 */
package com.velrotor.reader.fragments

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.velrotor.reader.base.fragment.AbstractSpreadFragment
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.base.utils.storage.Storage

/**
 * Two facing pages of a stored issue, from the page images in the storage.
 */
class PageSpreadFragment : AbstractSpreadFragment() {
    /**
     * The parcelable is read from the arguments on every use; the !! throws if the arguments hold
     * no spread.
     */
    private val spread get() = requireArguments().getParcelable<Spread>("extra_spread")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val catalog = requireArguments().getSerializable("extra_catalog") as Catalog
        return LinearLayout(inflater.context).apply {
            // The left page uses FIT_END and the right uses FIT_START, so the images meet in the
            // middle. If both page numbers are equal, both views get FIT_END, because the check
            // compares numbers.
            for (page in listOf(spread.pages.left, spread.pages.right)) {
                addView(ImageView(context).apply {
                    scaleType = if (page == spread.pages.left) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
                    // A page number of 0 or less leaves its half empty but still takes half the
                    // width. A file that does not decode gives a null bitmap and also an empty
                    // half.
                    if (page > 0) setImageBitmap(BitmapFactory.decodeFile(Storage.getInstance().getFile(catalog.getImagePath(page)).path))
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
        }
    }

    /**
     * Taken from the spread's hashCode, so spreads with equal hash codes share an id.
     */
    override fun getItemId(): Int = spread.hashCode()

    override fun onVisibilityChanged(isVisible: Boolean) {}

    companion object {
        fun newInstance(spread: Spread, catalog: Catalog) =
            PageSpreadFragment().apply { arguments = bundleOf("extra_spread" to spread, "extra_catalog" to catalog) }
    }
}
