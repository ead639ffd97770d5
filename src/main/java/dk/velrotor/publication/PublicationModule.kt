/*
 * Loads the latest issues of the selected region's titles from the kiosk repository into one list
 * adapter and shows the module once there is something to show. updateContent fills the adapter,
 * bindViewHolder attaches that same adapter to the bound holder, and the adapter calls back
 * through bindDate and onItemClick.
 */
package dk.velrotor.publication

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.json.modules.PublicationModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.view.CheckModuleTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The newest issues of the region as front-page thumbnails with their dates; a tap opens one.
 */
class PublicationModule(private val kioskRepository: KioskRepository, private val openCatalogHelper: OpenCatalogHelper) :
    VLModule<PublicationModuleViewHolder, PublicationModuleConfiguration>(), PublicationAdapter.Interaction {
    /**
     * Lazy, so the date format is read on first use; one adapter serves every update and rebind.
     */
    private val adapter by lazy { PublicationAdapter(this, false, getConfiguration().dateFormat) }

    override val columnWidth = 0

    override suspend fun updateContent() {
        // No region or no issue ids means there is nothing to request, and the module is left as
        // it is.
        val titles = getRegionItemConfiguration()?.issueIds?.toTypedArray() ?: return
        // Any failure of the request becomes null instead of escaping updateContent.
        val items = runCatching { kioskRepository.getProvisional(titles, null, getConfiguration().count).provisionalItems }.getOrNull()
        // An empty or failed result neither clears the list nor shows the module.
        if (!items.isNullOrEmpty()) {
            adapter.submitList(items)
            showModule()
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        PublicationModuleViewHolder(inflater.inflate(R.layout.module_publication, parent, false))

    override fun bindViewHolder(holder: PublicationModuleViewHolder, position: Int) {
        CheckModuleTitle().check(getConfiguration().title, holder.titleView)
        setupRecyclerView(holder.recyclerView)
        holder.recyclerView.adapter = adapter
    }

    override fun bindDate(date: String, view: TextView) {
        view.text = date
    }

    override fun onItemClick(item: ProvisionalItem) {
        trackModuleClick(getConfiguration().title)
        // Runs on the IO dispatcher in the module's scope, so it stops if that scope is cancelled.
        getScope().launch(Dispatchers.IO) {
            openCatalogHelper.openProvisionalOrDownload(PublicationTrackingSource.Other, item, getDialogHelper())
        }
    }
}
