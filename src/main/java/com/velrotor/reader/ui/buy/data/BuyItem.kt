/*
 * Wraps a billing SkuDetails and builds its button label by filling the buy_item_format string
 * with the description first, then the price.
 */
package com.velrotor.reader.ui.buy.data

import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

data class BuyItem(val skuDetails: SkuDetails) {

    fun formatLabel(appResources: AppResources): String = String.format(appResources.getString(R.string.buy_item_format), skuDetails.description, skuDetails.price)
}
