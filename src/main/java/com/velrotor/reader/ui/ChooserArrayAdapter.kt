/*
 * The share chooser's rows, each filled from a ShareProvider: its label in chooser_label and its
 * icon in chooser_icon.
 */
package com.velrotor.reader.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.ui.share.ShareDialog

/**
 * The rows of the share chooser: each app's icon and label.
 */
class ChooserArrayAdapter(context: Context, private val layout: Int, providers: List<ShareDialog.ShareProvider>) :
    ArrayAdapter<ShareDialog.ShareProvider>(context, layout, providers) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is filled again as it is; otherwise a new row is inflated from the
        // constructor's layout.
        val row = convertView ?: View.inflate(context, layout, null)
        // The position always lies within the provider list, so the item is never null here.
        row.findViewById<TextView>(R.id.chooser_label).text = getItem(position)!!.label
        row.findViewById<ImageView>(R.id.chooser_icon).setImageDrawable(getItem(position)!!.icon)
        return row
    }
}
