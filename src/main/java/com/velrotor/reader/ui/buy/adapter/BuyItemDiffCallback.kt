package com.velrotor.reader.ui.buy.adapter

import androidx.recyclerview.widget.DiffUtil
import com.velrotor.reader.ui.buy.data.BuyItem

object BuyItemDiffCallback : DiffUtil.ItemCallback<BuyItem>() {
    override fun areItemsTheSame(oldItem: BuyItem, newItem: BuyItem) = oldItem.skuDetails.sku == newItem.skuDetails.sku

    override fun areContentsTheSame(oldItem: BuyItem, newItem: BuyItem) =
        oldItem.skuDetails.description == newItem.skuDetails.description && oldItem.skuDetails.price == newItem.skuDetails.price
}
