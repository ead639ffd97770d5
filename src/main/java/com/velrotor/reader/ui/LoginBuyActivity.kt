/*
 * onCreate builds the whole screen: the login fragment, the outside-buy offer, the buy-button list
 * and the billing client, which then asks the store for the product details that fill that list.
 * The billing client is the only state the two methods share. onCreate sets it and
 * onBuyItemClicked uses it to start a purchase, so a click can only be handled once onCreate has
 * run.
 */
package com.velrotor.reader.ui

import android.os.Bundle
import android.view.ViewStub
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.entrypoint.EntryPointLookup
import com.android.billingclient.api.BillingClient
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.R
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.buy.adapter.BuyAdapter
import com.velrotor.reader.ui.buy.adapter.BuyItemClickCallback
import com.velrotor.reader.ui.buy.data.BuyItem
import entrypoints.AppEntryPoints

/**
 * Sign-in and purchase: the login screen of the authentication provider in use, the products of
 * the store as buy buttons, and the offer to buy outside the app.
 */
class LoginBuyActivity : BaseKtActivity(), BuyItemClickCallback {
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_buy)
        val provider = com.velrotor.reader.Application.getInstance().authenticateManager.authenticationProvider
        // Only on first creation: after a recreate the fragment manager restores the login
        // fragment, and replacing it again would lose that state. Providers of other kinds get no
        // fragment here.
        if (savedInstanceState == null && provider is StandardAuthenticationProvider) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, provider.createLoginFragment()).commit()
        }
        val kioskRepository = EntryPointLookup.getEntryPoint(this, AppEntryPoints.Entry::class.java).kioskRepository()
        ExposeExternalBuy(kioskRepository, getAppResources()).show2(findViewById<ViewStub>(R.id.external_buy_stub), true)

        val buyButtons = BuyAdapter(getAppResources(), this)
        findViewById<RecyclerView>(R.id.buy_items).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = buyButtons
        }
        // Purchase results: any response other than OK shows a short toast, and a completed
        // purchase shows nothing here.
        billingClient = BillingClient.newBuilder(this).setListener { responseCode, _ ->
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                Toast.makeText(this, R.string.buy_not_completed, Toast.LENGTH_SHORT).show()
            }
        }.build()
        // The product ids come from the buy_products array, and each detail returned becomes one
        // buy button, in the order the store gives.
        billingClient.querySkuDetailsAsync(getAppResources().getStringArray(R.array.buy_products).toList()) { _, details ->
            buyButtons.submitList(details.map { BuyItem(it) })
        }
    }

    /**
     * The SkuDetails came from the query in onCreate and are passed to the store unchanged.
     */
    override fun onBuyItemClicked(item: BuyItem) {
        billingClient.launchBillingFlow(this, item.skuDetails)
    }
}
