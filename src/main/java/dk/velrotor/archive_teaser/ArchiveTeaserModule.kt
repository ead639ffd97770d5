/*
 * Fetches archive teasers for the region's issue ids and shows them as a vertical list.
 * updateContent fills one shared adapter, bindViewHolder attaches that same adapter to the
 * holder's list, and onItemClick opens the tapped catalog on the IO dispatcher. showModule is
 * called only when a fetch returns at least one teaser.
 */
package dk.velrotor.archive_teaser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrotor.reader.base.model.ArchiveTeaserJson.TeaserArchive
import com.velrotor.reader.base.model.json.modules.ArchiveTeaserModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.view.CheckModuleTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The region's issues of years ago, one row a year; a tap opens the issue.
 */
class ArchiveTeaserModule(private val repository: ArchiveTeaserRepository, private val openCatalogHelper: OpenCatalogHelper) :
    VLModule<ArchiveTeaserModuleViewHolder, ArchiveTeaserModuleConfiguration>(), ArchiveTeaserAdapter.ItemClickListener {
    /**
     * Created on first use, so it reads the configuration at that moment. updateContent and every
     * bind reuse this one instance, so the items survive rebinds.
     */
    private val adapter by lazy { ArchiveTeaserAdapter(this, getConfiguration()) }

    override suspend fun updateContent() {
        // Issue ids become one comma-separated string; for example, ids 12 and 40 give "12,40". If
        // there is no region configuration or its ids are null, the update ends and nothing
        // changes.
        val titles = getRegionItemConfiguration()?.issueIds?.joinToString(",") ?: return
        // Any failure in the fetch becomes null and is handled like an empty result, so neither
        // the adapter nor the module's visibility is touched.
        val teasers = runCatching {
            repository.fetchTeasers(titles, getConfiguration().years, getConfiguration().deviationDays).teasers
        }.getOrNull()
        if (!teasers.isNullOrEmpty()) {
            // The second argument holds each teaser's years value, in the same order as the
            // teasers.
            adapter.submitItems(teasers, teasers.map { it.years })
            showModule()
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ArchiveTeaserModuleViewHolder(inflater.inflate(R.layout.module_archive_teaser, parent, false))

    override fun bindViewHolder(holder: ArchiveTeaserModuleViewHolder, position: Int) {
        CheckModuleTitle().check(getConfiguration().title, holder.titleView)
        holder.recyclerView.layoutManager = LinearLayoutManager(holder.recyclerView.context)
        holder.recyclerView.adapter = adapter
    }

    override fun onItemClick(position: Int, item: TeaserArchive) {
        trackModuleClick(getConfiguration().title)
        // Opening may download the catalog, so it runs off the main thread in the module's scope.
        getScope().launch(Dispatchers.IO) {
            openCatalogHelper.openCustomerCatalogOrDownload(item.customer, item.catalog, getDialogHelper(),
                publicationTrackingSource = PublicationTrackingSource.Archive)
        }
    }
}
