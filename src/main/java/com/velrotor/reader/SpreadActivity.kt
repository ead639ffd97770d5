/*
 * Pages through an issue in a ViewPager2. onCreate reads the catalog, an optional provisional item
 * and an optional search result set from the intent. It builds a flat list of page spreads, ad
 * slots and one closing widget spread, and feeds that list to a FragmentStateAdapter. A local
 * broadcast can later remove an ad slot from the list. The receiver and the ad provider both live
 * from onCreate to onDestroy.
 */
package com.velrotor.reader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.SearchResultSet
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.dfp.DfpAdProvider
import com.velrotor.reader.fragments.PageSpreadFragment
import com.velrotor.reader.fragments.SpreadSollazoFragment
import com.velrotor.reader.providers.AdProvider
import com.velrotor.reader.utilities.SpreadHelper

/**
 * The viewer of a stored issue: its spreads, the ads of the ad provider after the spreads of their
 * pages, and the widget spread at the end; opened at the spread of the page asked for. A search
 * that opened the issue shows its query.
 */
class SpreadActivity : BaseActivity() {
    /**
     * Each pager entry carries the id the adapter reports. An Ad id is 1,000,000 plus the slot's
     * list position; Pages and Widget ids come from the spread's hash.
     */
    private sealed class Item(val id: Long) {
        class Pages(val spread: Spread) : Item(spread.hashCode().toLong())
        class Ad(val spread: Spread, val index: Int) : Item(1_000_000L + index)
        class Widget(val spread: Spread) : Item(spread.hashCode().toLong())
    }

    private val items = mutableListOf<Item>()
    private lateinit var pager: ViewPager2
    private var adProvider: AdProvider? = null

    private val removeSpreadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val spread = intent.getParcelableExtra<Spread>("spread")
            // Only the first ad slot whose spread equals the broadcast's spread is removed. With
            // no match, or no spread extra, the list stays as it is.
            val index = items.indexOfFirst { it is Item.Ad && it.spread == spread }
            if (index >= 0) {
                items.removeAt(index)
                pager.adapter?.notifyItemRemoved(index)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val catalog = intent.getSerializableExtra("com.velrotor.reader.catalog") as Catalog
        val provisional = intent.getSerializableExtra("com.velrotor.reader.provisional") as ProvisionalItem?
        val searchResultSet = intent.getSerializableExtra("com.velrotor.reader.search_result_set") as SearchResultSet?
        title = catalog.formattedTitle
        supportActionBar?.subtitle = searchResultSet?.getQuery()

        val spreads = SpreadHelper.getSpreads(catalog.pageCount)
        adProvider = DfpAdProvider(this, catalog)
        // An ad page of -1 stands for the first two spreads; any other page selects every spread
        // that contains it. A provider with no pages gives an empty list.
        val adSpreads = adProvider?.adPages?.flatMap { page ->
            if (page == -1) listOf(SpreadHelper.getFirstSpread(), SpreadHelper.getSecondSpread()) else spreads.filter { it.contains(page) }
        }.orEmpty()
        for (spread in spreads) {
            items += Item.Pages(spread)
            // An ad slot follows its spread, and its index is the list size at that moment, which
            // is its own position. Example: spreads A, B, C with an ad on B give Pages(A),
            // Pages(B), Ad(B, 2), Pages(C), so the ad's id is 1,000,002.
            if (spread in adSpreads) items += Item.Ad(spread, items.size)
        }
        items += Item.Widget(Spread(catalog.pageCount + 1, 0))

        pager = ViewPager2(this).apply { id = R.id.spread_pager }
        setContentView(pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = items.size

            // getItemId and containsItem together give stable ids, so after a removal the adapter
            // keeps the right fragments instead of matching them by position.
            override fun getItemId(position: Int) = items[position].id

            override fun containsItem(itemId: Long) = items.any { it.id == itemId }

            override fun createFragment(position: Int): Fragment = when (val item = items[position]) {
                is Item.Pages -> PageSpreadFragment.newInstance(item.spread, catalog)
                is Item.Ad -> adProvider!!.getAdFragment(item.index, item.spread)
                is Item.Widget -> SpreadSollazoFragment.newInstance(item.spread, ArrayList(listOfNotNull(provisional)))
            }
        }
        val page = intent.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1)
        // The page defaults to 1. A page that no spread contains falls back to position 0, and
        // false jumps there without a scroll animation.
        pager.setCurrentItem(items.indexOfFirst { it is Item.Pages && it.spread.contains(page) }.coerceAtLeast(0), false)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(removeSpreadReceiver, IntentFilter("com.velrotor.reader.action.REMOVE_SPREAD"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeSpreadReceiver)
        adProvider?.unload()
        super.onDestroy()
    }
}
