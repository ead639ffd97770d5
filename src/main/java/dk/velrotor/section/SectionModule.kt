/*
 * Runs a page module that shows the section front pages of one provisional issue and opens the
 * page the user taps. updateContent calls setupAndLoad. Unless the module is hidden on tablets,
 * setupAndLoad creates the adapter and then calls getSectionsFrontpageItems. That method fetches
 * provisionals from the repository, keeps the first item, submits its pages to the adapter and
 * calls showModule. bindViewHolder attaches the shared adapter and styles the title, margins and
 * background from the configuration. Taps come back through onItemSelected, which opens the stored
 * provisionalItem at the chosen page.
 */
package dk.velrotor.section

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView

import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.json.modules.SectionModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

open class SectionModule(private val kioskRepository: KioskRepository, private val openCatalogHelper: OpenCatalogHelper) :
    VLModule<SectionModuleViewHolder, SectionModuleConfiguration>(), SectionAdapter.SectionListener {

    /**
     * This stays null until setupAndLoad runs. Until then bindViewHolder sets a null adapter, and
     * the adapter?.submitList calls do nothing.
     */
    var adapter: SectionAdapter? = null
    /**
     * The job is kept so that taps made while a page is opening start no second open.
     */
    var selectionJob: Job? = null
    /**
     * This is assigned only when a load finds items. Adapter items, and so taps, exist only after
     * that assignment, so onItemSelected never reads it uninitialised.
     */
    lateinit var provisionalItem: ProvisionalKt.ProvisionalItem
    /**
     * Set when the module is hidden on a tablet. In that case no adapter exists, and
     * swipe-to-refresh then does nothing.
     */
    var deferLoad = false

    private val transformationUnitDisplay = TransformationUnitDisplay()
    private val checkModuleTitle = CheckModuleTitle()

    private val simpleName = SectionModule::class.java.simpleName
    private var limit = 10

    fun getLimit(): Int {
        return limit
    }

    override suspend fun updateContent() {
        setupAndLoad()
    }

    override fun onSwipeToRefresh() {
        if (deferLoad) {
            return
        }
        // The fetch runs on the IO dispatcher because getSectionsFrontpageItems makes a repository
        // request.
        getScope().launch(Dispatchers.IO) {
            getSectionsFrontpageItems()
        }
    }

    override fun onItemSelected(item: ProvisionalSectionFrontPage) {
        trackModuleClick(getConfiguration().title)
        // isActive != true holds when there is no job or the last one has ended. Taps during an
        // open are dropped, although trackModuleClick above still counts them.
        if (selectionJob?.isActive != true) {
            selectionJob = getScope().launch(Dispatchers.IO) {
                showLoading()
                // item.pageNumber is passed so the catalog opens at that section's page.
                openCatalogHelper.openProvisionalOrDownload(
                    PublicationTrackingSource.Section,
                    provisionalItem,
                    getDialogHelper()!!,
                    item.pageNumber
                )
                hideLoading()
            }
        }
    }

    override fun onViewAttached(holder: SectionModuleViewHolder) {

    }
    override fun onViewDetached(holder: SectionModuleViewHolder) {

    }

    override fun bindViewHolder(holder: SectionModuleViewHolder, position: Int) {
        // Every bind reattaches the same adapter instance, so reloaded pages show up in whichever
        // holder is current.
        holder.recyclerView.adapter = adapter
        if (holder.constSectionsModule != null) {
            applySectionMargins(holder.constSectionsModule)
        }
        checkModuleTitle.check(getConfiguration().title, holder.titleView)
        applyTitleLayout(holder.view.context, holder.titleView)
        applyTitleColor(holder.titleView)
        // A colour string that throws NumberFormatException is logged, and the background is left
        // unchanged.
        if (!getConfiguration().backgroundColor.isNullOrEmpty()) {
            try {
                holder.constSectionsModule.setBackgroundColor(Color.parseColor(getConfiguration().backgroundColor))
            } catch (e : NumberFormatException) {
                Logging.debug(this, "Parsing color error section module")
            }
        }
    }

    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): SectionModuleViewHolder {
        val holder = SectionModuleViewHolder(
            layoutInflater.inflate(
                R.layout.a,
                parent,
                false
            )
        )
        // setHasFixedSize(true) means adapter changes do not force the RecyclerView to re-measure
        // itself.
        holder.recyclerView.setHasFixedSize(true)
        setupRecyclerView(holder.recyclerView)
        return holder
    }

    suspend fun getSectionsFrontpageItems() {
        // Issue ids come first from the module's own configuration and then from the region
        // configuration. If neither has them, the method logs and returns Unit without loading.
        val issueIds = getConfiguration().issueIds?.toTypedArray()
            ?: getRegionItemConfiguration()?.issueIds?.toTypedArray()
            ?: return Logging.debug(this, "SectionModule failed to setup with this configuration: " + getConfiguration())

        // Any Throwable from the request ends the load, so showModule is never called.
        val provisional = try {
            kioskRepository.getProvisional(issueIds)
        } catch (e: Throwable) {
            // A failed request leaves the module without sections
            return
        }

        // We use the first provisional item from the list.
        val provisionalItems = provisional.provisionalItems
        if (provisionalItems.isNullOrEmpty()) {
            Logging.debug(this, "SectionModule failed to setup because the provisionalItems are null or empty.")
            return
        }

        provisionalItem = provisionalItems.first()

        // With showFirstPage, all pages are submitted, but only when there are at least two; a
        // single page shows nothing. Otherwise the first page is dropped, so 3 pages submit 2 and
        // 1 page submits none.
        if (getConfiguration().showFirstPage) {
            if (provisionalItem.frontPages.size > 1) {
                adapter?.submitList(provisionalItem.frontPages)
                showModule()
            }
        } else {
            val sectionsFrontPages = provisionalItem.frontPages.toMutableList()
            if (sectionsFrontPages.isNotEmpty()) sectionsFrontPages.removeAt(0)

            if (sectionsFrontPages.size > 0) {
                adapter?.submitList(sectionsFrontPages)
                showModule()
            }
        }
    }

    /**
     * bindViewHolder calls checkModuleTitle.check first, and this method acts only when the title
     * then has text.
     */
    private fun applyTitleLayout(context: Context, sectionTitle: TextView?) {
        try {
            if (sectionTitle != null && !sectionTitle.text.isNullOrEmpty()) {
                sectionTitle.setTextSize(getConfiguration().titleTextSize)
                if (!getConfiguration().titleFont.isNullOrEmpty()) {
                    LocalFonts().applyLocalFont(context, getConfiguration().titleFont, sectionTitle)
                }
                val topMargin =
                    transformationUnitDisplay.toPixels(getConfiguration().marginAboveTitle)
                val bottomMargin =
                    transformationUnitDisplay.toPixels(getConfiguration().marginBelowTitle)
                // If the params are not MarginLayoutParams, the cast throws and the catch below
                // skips all title styling. The right margin is read back from the same params, so
                // it stays as it was.
                val params = sectionTitle.layoutParams as MarginLayoutParams
                val margins = getTitleLeftMargin(sectionTitle)
                params.setMargins(
                    margins,
                    topMargin,
                    (sectionTitle.layoutParams as? MarginLayoutParams)?.rightMargin
                        ?: 0,
                    bottomMargin
                )
                sectionTitle.layoutParams = params
            }
        } catch (error: Exception) {
            Logging.debug(this, "Parsing custom title error section module")
        }
    }

    private fun applyTitleColor(title: TextView?) {
        if (title != null) {
            try {
                // A missing or invalid titleColor makes parseColor throw. The error is logged and
                // the text colour stays unchanged.
                title.setTextColor(Color.parseColor(getConfiguration().titleColor))
            } catch (error: Exception) {
                Logging.debug(this, "Parsing error custom title color module called $simpleName")
            }
        }
    }

    /**
     * Only the top margin changes here, and it uses marginAboveTitle, the same value as the
     * title's top margin. Left, right and bottom keep their current values.
     */
    private fun applySectionMargins(sectionLayout: View) {
        try {
            val topMargin =
                transformationUnitDisplay.toPixels(getConfiguration().marginAboveTitle)
            val params = sectionLayout.layoutParams as MarginLayoutParams
            params.setMargins(
                (sectionLayout.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
                topMargin,
                (sectionLayout.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
                (sectionLayout.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
            )
            sectionLayout.layoutParams = params
        } catch (e: NumberFormatException) {
            Logging.debug(this, "Parsing marginAboveTitle error section module")
        }
    }

    private fun getTitleLeftMargin(sectionTitle: View): Int {
        // The sectionTitle argument is not read; the margin comes only from titleMarginLeft
        // converted to pixels.
        return transformationUnitDisplay.toPixels(getConfiguration().titleMarginLeft)
    }
    private suspend fun setupAndLoad() {
        // On a tablet with hideOnTablet set, neither an adapter nor any load is created.
        if (Screen.isTablet() && getConfiguration().hideOnTablet) {
            deferLoad = true
            return
        }

        adapter = SectionAdapter(this, getConfiguration())
        getSectionsFrontpageItems()
    }
}
