package com.velrotor.reader.base.modules

import android.view.LayoutInflater
import android.view.ViewGroup
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.mvvm.core.DialogHelper
import kotlinx.coroutines.launch
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.tracking.TrackingUtilities
import kotlinx.coroutines.CoroutineScope

/**
 * A module of a page: its configuration, and the view holder it creates and fills.
 */
abstract class VLModule<VH : ModuleViewHolder, C : ModuleItemConfiguration> {
    private lateinit var configuration: C
    private var regionItemConfiguration: RegionItemConfiguration? = null
    private var tabbarItemConfiguration: TabbarItemConfiguration? = null
    private var fragment: Fragment? = null
    private var hidden = true
    private var refreshing = false
    private var onChanged: (() -> Unit)? = null
    private var onLoading: ((Boolean) -> Unit)? = null

    @Suppress("UNCHECKED_CAST")
    fun setup(
        configuration: ModuleItemConfiguration, regionItemConfiguration: RegionItemConfiguration?,
        tabbarItemConfiguration: TabbarItemConfiguration?, fragment: Fragment?
    ) {
        this.configuration = configuration as C
        this.regionItemConfiguration = regionItemConfiguration
        this.tabbarItemConfiguration = tabbarItemConfiguration
        this.fragment = fragment
    }

    fun getConfiguration(): C = configuration

    fun getRegionItemConfiguration(): RegionItemConfiguration? = regionItemConfiguration

    fun getTabbarItemConfiguration(): TabbarItemConfiguration? = tabbarItemConfiguration

    fun getFragment(): Fragment? = fragment

    open fun getDefaultHeight(): Int = 0

    open fun getSpanCount(): Int = 1

    fun getLifecycleOwner(): LifecycleOwner = fragment!!.viewLifecycleOwner

    fun getScope(): CoroutineScope = getLifecycleOwner().lifecycleScope

    fun setOnChangedListener(listener: (() -> Unit)?) {
        onChanged = listener
    }

    /**
     * Has the module's view bound again.
     */
    fun notifyChanged() {
        onChanged?.invoke()
    }

    abstract fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun bindViewHolder(holder: VH, position: Int)

    open fun onViewAttached(holder: VH) {}

    open fun onViewDetached(holder: VH) {}

    /**
     * Loads the module's content again.
     */
    open suspend fun refresh() {
        updateContent()
    }

    /**
     * Loads the module's content; a module without content of its own to load shows at once.
     */
    open suspend fun updateContent() {
        showModule()
    }

    /**
     * The user pulled the list to refresh it.
     */
    fun swipeToRefresh() {
        refreshing = true
        onSwipeToRefresh()
        refreshing = false
    }

    open fun onSwipeToRefresh() {
        getScope().launch { refresh() }
    }

    /** Whether the user pulled the list to refresh it and the module has not started to. */
    fun isRefreshing(): Boolean = refreshing

    fun startRefresh() {
        refreshing = false
    }

    fun setOnLoadingListener(listener: ((Boolean) -> Unit)?) {
        onLoading = listener
    }

    /** Shows that the module is loading; callable from any thread. */
    fun showLoading() = onMain { onLoading?.invoke(true) }

    fun hideLoading() = onMain { onLoading?.invoke(false) }

    /** Shows the module once it has content (modules start hidden); callable from any thread. */
    fun showModule() = onMain { show() }

    private fun onMain(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    fun getDialogHelper(): DialogHelper? = fragment?.context?.let { DialogHelper(it) }

    /** Lays the module's list out in one row. */
    fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    open fun getViewType(): Int = 0

    fun isDisabled(): Boolean = configuration.isDisabled()

    fun isHidden(): Boolean = hidden

    fun show() {
        hidden = false
        notifyChanged()
    }

    fun trackAdClicked() = TrackingUtilities.trackAdClicked(configuration.moduleId)

    fun trackAdOpened() = TrackingUtilities.trackAdOpened(configuration.moduleId)

    fun trackModuleClick(title: String?) {
        TrackingUtilities.trackModuleClick(configuration.moduleId, title)
    }

    /**
     * The user asked for more of the module's content.
     */
    fun showMoreContent(title: String?) {
        TrackingUtilities.trackModuleClick(configuration.moduleId, "more: $title")
    }
}
