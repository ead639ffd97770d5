/*
 * Shows a list of BuyItem entries as buttons in a RecyclerView. ListAdapter diffs each submitted
 * list with BuyItemDiffCallback, and every row inflates item_buy. A click on a row's button hands
 * that row's BuyItem to the callback given to the constructor.
 */
package com.velrotor.reader.ui.buy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.buy.data.BuyItem

class BuyAdapter(
    private val appResources: AppResources,
    private val clickCallback: BuyItemClickCallback
) : ListAdapter<BuyItem, BuyAdapter.BuyViewHolder>(BuyItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BuyViewHolder(
        appResources,
        LayoutInflater.from(parent.context).inflate(R.layout.item_buy, parent, false)
    )

    override fun onBindViewHolder(holder: BuyViewHolder, position: Int) {
        val item = getItem(position)
        // The listener is set again on every bind, so a recycled holder reports the item it shows
        // now rather than the one it showed before.
        holder.button.setOnClickListener { view ->
            onBuyItemClick(item, view)
        }
        holder.bind(item)
    }

    private fun onBuyItemClick(item: BuyItem, view: View) {
        clickCallback.onBuyItemClicked(item)
    }

    class BuyViewHolder(private val appResources: AppResources, itemView: View): RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.buy_item)

        fun bind(element: BuyItem) {
            button.text = element.formatLabel(appResources)
        }
    }
}
