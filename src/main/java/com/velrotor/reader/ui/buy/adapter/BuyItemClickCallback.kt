package com.velrotor.reader.ui.buy.adapter

import com.velrotor.reader.ui.buy.data.BuyItem

interface BuyItemClickCallback {
    fun onBuyItemClicked(item: BuyItem)
}
