/*
 * Builds modules from serialized configurations in its arguments and then drives them. Each module
 * is set up with its region and parent configuration and wired so that its changes redraw the list
 * and its loading state toggles the progress view. Subclasses supply the list and the refresh
 * layout; if those are null, the modules are still created and refreshed but nothing is shown. One
 * adapter gives each shown module a view type equal to its index in the full module list, so each
 * module creates and binds its own view holders.
 */
package dk.velrotor.news_modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.entrypoint.EntryPointLookup
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import entrypoints.AppEntryPoints
import kotlinx.coroutines.launch

/**
 * Shows the modules of its configuration in a list, each created by VLModuleFactory from its
 * moduleId; ids without a module are left out, and so are modules while they are hidden. A swipe
 * refreshes every module.
 */
abstract class BaseModuleFragment : BaseFragment() {
    private val modules = mutableListOf<VLModule<ModuleViewHolder, ModuleItemConfiguration>>()

    open fun getRecyclerView(): RecyclerView? = null

    open fun getSwipeRefreshLayout(): SwipeRefreshLayout? = null

    open fun setProgressVisibility(visibility: Int) {}

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing or wrongly typed arguments become null. With no configurations, the list stays
        // empty.
        val configurations = arguments?.getSerializable("configuration.key") as? List<ModuleItemConfiguration>
        val parent = arguments?.getSerializable("parent.configuration.key") as? TabbarItemConfiguration
        val region = arguments?.getSerializable("region_item.configuration.key") as? RegionItemConfiguration
        val factory = EntryPointLookup.getEntryPoint(requireContext(), AppEntryPoints.Entry::class.java).vlModuleFactory()
        // Cleared because onViewCreated runs again when the view is recreated; without this, the
        // old modules would be listed twice.
        modules.clear()
        configurations?.forEach { configuration ->
            factory.create(configuration.moduleId)?.let {
                it.setup(configuration, region, parent, this)
                it.setOnChangedListener { getRecyclerView()?.adapter?.notifyDataSetChanged() }
                it.setOnLoadingListener { loading -> setProgressVisibility(if (loading) View.VISIBLE else View.GONE) }
                modules.add(it)
            }
        }
        getRecyclerView()?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ModuleListAdapter()
        }
        // The spinner stops at once, and the modules' swipeToRefresh calls are not awaited.
        getSwipeRefreshLayout()?.setOnRefreshListener {
            modules.forEach { it.swipeToRefresh() }
            getSwipeRefreshLayout()?.isRefreshing = false
        }
        // The initial load is tied to the view lifecycle. Progress stays visible until every
        // module's refresh has returned, one after another.
        viewLifecycleOwner.lifecycleScope.launch {
            setProgressVisibility(View.VISIBLE)
            refresh()
            setProgressVisibility(View.GONE)
        }
    }

    /**
     * Refreshes the modules in order, suspending until each one finishes, then redraws the list
     * once.
     */
    suspend fun refresh() {
        modules.forEach { it.refresh() }
        getRecyclerView()?.adapter?.notifyDataSetChanged()
    }

    private inner class ModuleListAdapter : RecyclerView.Adapter<ModuleViewHolder>() {
        /**
         * Recomputed on each access, so hiding a module takes effect at the next notify.
         */
        private val shown get() = modules.filter { !it.isHidden() }

        override fun getItemCount() = shown.size

        /**
         * Uses the index in the full list, not in shown, so a module's type stays the same while
         * others hide. For example, modules A, B and C with B hidden give positions 0 and 1 the
         * types 0 and 2.
         */
        override fun getItemViewType(position: Int) = modules.indexOf(shown[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder =
            modules[viewType].createViewHolder(LayoutInflater.from(parent.context), parent)

        /**
         * The position passed on is the row within the shown list, not the module's index.
         */
        override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) =
            modules[holder.itemViewType].bindViewHolder(holder, position)

        override fun onViewAttachedToWindow(holder: ModuleViewHolder) =
            modules[holder.itemViewType].onViewAttached(holder)

        override fun onViewDetachedFromWindow(holder: ModuleViewHolder) =
            modules[holder.itemViewType].onViewDetached(holder)
    }
}
