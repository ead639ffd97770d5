/*
 * Shows the cover of the first provisional item fetched for the configured catalog ids, with a row
 * beneath it that lists either that item's section front pages or related items. refresh picks the
 * mode and ids. updateContent fetches the provisional data, stores the cover item, sets loaded and
 * calls notifyChanged. bindViewHolder then reads that shared state to fill the holder. In newest
 * mode, related items come from the same fetch; otherwise, on large screens in related mode, a
 * second getRelated call fills them in later. Cover, section and related clicks all share one job,
 * so a new open is ignored while one is still running.
 */
package dk.velrotor.newest_issue

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.json.modules.NewestIssueModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import dk.velrotor.article_teaser.BlurTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

open class NewestIssueModule(
    private val kioskRepository: KioskRepository,
    private val openCatalogHelper: OpenCatalogHelper,
    private val databaseHelper: DatabaseHelper
) : VLModule<NewestIssueHolder, NewestIssueModuleConfiguration>(), FrontPageAdapter.OnFrontPageClickListener, RelatedAdapter.RelatedListener {
    private val transformationUnitDisplay: TransformationUnitDisplay = TransformationUnitDisplay()
    private val tag: String = NewestIssueModule::class.java.simpleName
    /**
     * Stays null when neither the configuration nor the region item gives ids, and refresh then
     * stops early. updateContent force-unwraps it, so it must run only after refresh has set it.
     */
    private var catalogIds: Array<String>? = null
    /**
     * Set only by updateContent, from the first fetched item. bindViewHolder checks loaded before
     * reading it, and the cover click listener is attached only after that check.
     */
    lateinit var provisionalItem: ProvisionalKt.ProvisionalItem
    var userPreferences: UserPreferences? = null
    var loaded: Boolean = false
    var largeScreen: Boolean = false
    private var relatedContent: ProvisionalKt? = null
    /**
     * Never reassigned, so getViewType always reports 1.
     */
    private var viewType: Int = 1
    /**
     * Cached so createViewHolder hands back the same holder and onImageLoaded can reach its
     * overlay. Cleared on detach.
     */
    private var viewHolder: NewestIssueHolder? = null
    /**
     * Shared by onNewestIssueClick, onRelatedSelected and onItemClick. While it is active, each of
     * them returns without opening anything.
     */
    private var job: Job? = null
    /**
     * Mode "related" sets only relatedMode. Mode "newest" sets both flags. Any other mode leaves
     * both as they already were.
     */
    var newestMode: Boolean = false
    var relatedMode: Boolean = false
    /**
     * Both adapters are created on first use and report clicks back to this module as the
     * listener.
     */
    val sectionAdapter: FrontPageAdapter by lazy {
        FrontPageAdapter(this)
    }
    val relatedAdapter: RelatedAdapter by lazy {
        RelatedAdapter(this)
    }

    override suspend fun refresh() {
        // Mode strings are compared exactly, so "Newest" or "RELATED" match neither branch.
        if (getConfiguration().getMode() != null && getConfiguration().getMode() == "related") {
            relatedMode = true
            newestMode = false
        }
        if (getConfiguration().getMode() != null && getConfiguration().getMode() == "newest") {
            relatedMode = true
            newestMode = true
        }
        largeScreen = Screen.isTablet()

        // Configured catalog ids win. Otherwise the region item's issueIds are used, and if those
        // are missing too the result is null.
        catalogIds = if (getConfiguration().getCatalogIds() != null) {
            getConfiguration().getCatalogIds()?.let {
                it.toTypedArray()
            }
        } else
            getRegionItemConfiguration()?.let {
                if (it.issueIds != null) it.issueIds!!.toTypedArray()
                else null
            }

        if (catalogIds == null)
            return

        // The module is made visible in its loading state before the network fetch, so loading
        // shows during the fetch.
        showModule()
        showLoading()

        updateContent()
    }

    override suspend fun updateContent() {
        // Any failure from getProvisional is logged and swallowed, leaving loaded, provisionalItem
        // and relatedContent unchanged. A null or empty item list changes nothing either.
        kotlin.runCatching {
            kioskRepository.getProvisional(catalogIds!!)
        }
            .onFailure {
                Logging.debug(this, "** NewestIssueModule failed to updateContent")
            }
            .getOrNull()?.let { provisionalContent ->
                provisionalContent.provisionalItems?.let {
                    if (it.isNotEmpty()) {
                        provisionalItem = it.first()
                        loaded = true
                        hideLoading()
                        // This first pass lets the cover show at once, before any related items
                        // exist.
                        notifyChanged()

                        provisionalContent.provisionalItems?.let {
                            if (newestMode) {
                                // more than just newest.
                                if (provisionalContent.provisionalItems.size > 1) {

                                    // Ensure that we don't capture more elements than contained in the list.
                                    val rangeEnd = minOf(
                                        provisionalContent.provisionalItems.size,
                                        getConfiguration().getRelatedCount() + 1
                                    )

                                    // Index 0 is the cover, so related items start at 1. With 5
                                    // items and a related count of 3, rangeEnd is min(5, 4) = 4,
                                    // and subList(1, 4) yields 3 items with count 3. With only 2
                                    // items it yields 1 item, and a related count of 0 gives an
                                    // empty list.
                                    relatedContent = ProvisionalKt(
                                        provisionalContent.generated,
                                        provisionalContent.date,
                                        provisionalContent.dateOffset,
                                        provisionalContent.dateDirection,
                                        rangeEnd - 1,
                                        provisionalContent.provisionalItems.subList(
                                            1,
                                            rangeEnd
                                        )
                                    )

                                    hideLoading()
                                    notifyChanged()
                                }
                            }
                            else if (largeScreen) {

                                if (relatedMode) {

                                    // This runs on Main after updateContent has returned, so the
                                    // first notifyChanged shows the cover without related
                                    // items. This block fills the list in a second pass. Related
                                    // items are only fetched on large screens.
                                    getScope().launch(Dispatchers.Main) {
                                        // This call runs in its own coroutine after updateContent
                                        // has returned, so the runCatching above does not cover
                                        // it. Its result replaces relatedContent whole.
                                        relatedContent = kioskRepository.getRelated(
                                            catalogIds!!,
                                            arrayOf(provisionalItem.payload),
                                            getConfiguration().getRelatedTag(),
                                            getConfiguration().getRelatedCategory(),
                                            getConfiguration().getRelatedSortOrder(),
                                            getConfiguration().getRelatedCount(),
                                            getConfiguration().getRelatedDateFilter()
                                        )
                                        hideLoading()
                                        notifyChanged()
                                    }

                                }
                            }
                        }
                    }
                }
            }
    }

    override fun getViewType(): Int = viewType

    override fun onViewAttached(holder: NewestIssueHolder) {
    }

    /**
     * Dropping the cache makes the next createViewHolder inflate a new view and apply the styling
     * again.
     */
    override fun onViewDetached(holder: NewestIssueHolder) {
        viewHolder = null
    }

    /**
     * Styling is applied only when a new view is inflated. A reused holder keeps what it got the
     * first time.
     */
    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): NewestIssueHolder {
        viewHolder?.let {
            return it
        }

        val view: View = layoutInflater.inflate(
            R.layout.module_newest_issue,
            parent, false
        )
        // Order: background image, background colour, title colour, size, auto-size and font, then
        // subtitle, then title margins and colour again. Title text is set only later in
        // bindViewHolder, so the non-empty text checks here see whatever text the views hold at
        // inflation.
        viewHolder = NewestIssueHolder(view).apply {
            if (getConfiguration().hasBackgroundImage()) {
                loadBackgroundImage(this)
            }
            applyBackgroundColor(this)
            applyTitleStyle(this)
            applySubtitleStyle(view.context, this, subtitleView)
            applyTitleFontAndMargin(view.context, titleView)
            applyTitleColor(titleView)
        }
        return viewHolder!!
    }

    fun onNewestIssueClick() {
        if (job?.isActive == true ) {
            return
        }

        // Loading shows while openProvisionalOrDownload suspends and is hidden when it returns. A
        // missing dialog helper throws inside the coroutine.
        job = getScope().launch(Dispatchers.Main) {
            showLoading()
            openCatalogHelper.openProvisionalOrDownload(
                PublicationTrackingSource.NewestIssue,
                provisionalItem,
                getDialogHelper()!!
            )
            hideLoading()
        }
    }

    /**
     * A tablet uses its landscape or portrait image and a phone uses the phone image. If that
     * choice is null, the generic background image is used, and the result is null only when both
     * are null.
     */
    private fun backgroundUrl(): String? {
        return (if (Screen.isTablet()) {
            if (Screen.isLandscape()) {
                getConfiguration().getBackgroundImageTabletLandscape()
            } else {
                getConfiguration().getBackgroundImageTabletPortrait()
            }
        } else {
            getConfiguration().getBackgroundImagePhone()
        }) ?: getConfiguration().getBackgroundImage()
    }

    /**
     * coverLoopImageView is non-null only when the cover should also be blurred into the
     * background; otherwise the listener leaves the background alone.
     */
    private fun loadCover(image: AspectImageView, coverLoopImageView : ImageView? ) {

            // When the item has a largest front page, its width and height set the view's aspect
            // ratio before the image arrives.
            provisionalItem.largestFrontPage?.let {
                image.setAspectRatio(
                    it.width, it.height
                )
            }

        // Today's or yesterday's issue loads at HIGH priority; older issues at NORMAL.
        val isCurrent = provisionalItem.publicationDate == DateHelper.getToday()
                || provisionalItem.publicationDate == DateHelper.getYesterday()


        // SIZE_ORIGINAL loads the image at full resolution instead of the view's size.
        // DiskCacheStrategy.DATA caches the downloaded source data rather than the resized result.
        val requestOptions = RequestOptions()
            .override(
                Target.SIZE_ORIGINAL,
                Target.SIZE_ORIGINAL
            )
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.front_page_placeholder)
            .priority(if (isCurrent) Priority.HIGH else Priority.NORMAL)

        Glide
            .with(image)
            .load(provisionalItem.coverImageUrl)
            .apply(requestOptions)
            .listener(BackgroundImageListener(coverLoopImageView, image))
            .transition(DrawableTransitionOptions().crossFade(400))
            .into(image)

    }

    /**
     * A null URL throws at the force-unwrap and is caught and logged below, leaving the background
     * empty.
     */
    private fun loadBackgroundImage(holder: NewestIssueHolder) {
        try {
            val imageUrl = backgroundUrl()


            // Any value without "http" is treated as a drawable resource name in the app package
            // and resolved with getIdentifier. getIdentifier returns 0 when no drawable has that
            // name.
            val isAssetImage = !imageUrl!!.contains("http")
            if (isAssetImage) {
                val resName = holder.view.context.packageName
                val resId = ContextHolder.getInstance()
                    .getAppResources()
                    .getIdentifier(imageUrl, "drawable", resName)

                holder.backgroundImageView?.setImageResource(resId)

            } else {
                val glide = Glide.with(holder.view.context)
                if (!imageUrl.isNullOrEmpty()) {
                    glide.load(imageUrl)
                        .transition(DrawableTransitionOptions().crossFade(400))
                        .into(DrawableTarget(holder))
                }
            }
        } catch (e: java.lang.Exception) {
            Logging.error(
                tag,
                "Error on setting the background image into NewestIssueModule"
            )
        }
    }

    /**
     * Puts the loaded drawable straight into the holder's background view. onLoadCleared leaves
     * the view as it is.
     */
    class DrawableTarget(private val holder: NewestIssueHolder) : CustomTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            holder.backgroundImageView?.setImageDrawable(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    /**
     * Returns false from both callbacks, so Glide still handles the failure and still places the
     * cover into its own target.
     */
    class BackgroundImageListener(private val backgroundImageView: ImageView?, private val coverImageView: AspectImageView) : RequestListener<Drawable?> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // Only a BitmapDrawable is blurred into the background. Any other drawable type leaves
            // the background and the margins untouched.
            if (resource is BitmapDrawable) {
                val bitmap = resource.bitmap
                if (bitmap != null) {
                    backgroundImageView?.let {
                        Glide.with(it).load(bitmap).transform(BlurTransformation()).into(it)


                        // FIT_XY stretches the blurred cover to fill the background view
                        // regardless of aspect ratio.
                        it.scaleType = ImageView.ScaleType.FIT_XY

                        // The cover's bottom margin is cut to a third of its current value,
                        // truncated, so 30 px becomes 10 px and 32 px becomes 10 px.
                        val coverImageViewLayout = coverImageView.layoutParams as MarginLayoutParams
                        coverImageViewLayout.setMargins(
                            coverImageViewLayout.leftMargin, coverImageViewLayout.topMargin,
                            coverImageViewLayout.rightMargin, (coverImageViewLayout.bottomMargin / 3.0).toInt()
                        )
                        coverImageView.layoutParams = coverImageViewLayout
                    }
                }
            }

            return false
        }
    }

    /**
     * Fills the holder from the shared state: cover image, date title, click handler, optional
     * update notice, then the section or related row and its overlay visibility.
     */
    override fun bindViewHolder(holder: NewestIssueHolder, listPosition: Int) {
        // Everything below needs provisionalItem and would fail before loaded is true.
        if (!loaded) return

        holder.coverImageView?.let { coverImage ->
            val backgroundImage = holder.backgroundImageView


            // The cover is loaded only when the holder has a background image view.
            // useCoverAsBackground decides whether the cover is also blurred into that view.
            backgroundImage?.let {
                if (getConfiguration().useCoverAsBackground()) {
                    loadCover(coverImage, backgroundImage)
                }
                else {
                    loadCover(coverImage, null)
                }
            }

        }


        // The title is the item's formatted publication date with its first letter upper-cased for
        // the default locale.
        holder.titleView?.text = provisionalItem.formattedPublicationDate.capitalize(Locale.getDefault())

        holder.coverImageView?.setOnClickListener {
            trackModuleClick(getConfiguration().getClickTrackingEvent())
            onNewestIssueClick()
        }

        // A null getShowUpdateNotice counts as off, the same as false.
        if (getConfiguration().getShowUpdateNotice() == true) {
            updateNotice(holder)
        }


        holder.recyclerView?.let { rv ->

           rv.setHasFixedSize(true);


            // Section mode lists the extra front pages. With 4 front pages and getShowFirstSection
            // false, pages 1 to 3 are submitted; with 0 or 1 front page the list is empty.
            if (!relatedMode) {
                rv.adapter = sectionAdapter
                if (provisionalItem.frontPages.size > 1) {
                    if (getConfiguration().getShowFirstSection()) {
                        sectionAdapter.submitList(provisionalItem.frontPages)
                    }
                    else {
                        sectionAdapter.submitList(provisionalItem.frontPages.subList(1, provisionalItem.frontPages.size))
                    }

                }
                else sectionAdapter.submitList(emptyList<ProvisionalSectionFrontPage>())

            }

            // In related mode the related adapter takes the row only once relatedContent exists.
            // Before that, this block sets no adapter.
            relatedContent?.let {
                if (relatedMode) {
                    rv.adapter = relatedAdapter
                    relatedAdapter.submitList(it.provisionalItems)
                }
            }
        }

        // The row, subtitle and overlay show only on large screens when either adapter has items,
        // and the overlay fades in from 0 to full over 500 ms. Otherwise all three are hidden.
        if (largeScreen && ((relatedAdapter.itemCount > 0 || sectionAdapter.itemCount  >= 1))) {
            holder.overlayView?.invalidate()
            holder.overlayView?.alpha = 0f
            holder.overlayView?.visibility = View.VISIBLE
            holder.subtitleView?.visibility = View.VISIBLE
            holder.recyclerView?.visibility = View.VISIBLE

            holder.overlayView?.animate()
                ?.alpha(1f)
                ?.setDuration(500)
        }
        else {
            holder.overlayView?.visibility = View.GONE
            holder.subtitleView?.visibility = View.GONE
            holder.recyclerView?.visibility = View.GONE
        }
    }

    /**
     * Compares the locally stored copy with the fetched item. With local spread version 2 and
     * fetched 3, the notice shows; with local 0, or local equal to fetched, it is hidden. With no
     * local catalog, the notice's visibility is left unchanged.
     */
    private fun updateNotice(holder: NewestIssueHolder) {
        databaseHelper.getCatalog(
            provisionalItem.customer, provisionalItem.catalog
        )?.let { localPublication ->
            val localVersion = localPublication.getSpreadVersion()
            if (localVersion > 0 && localVersion < provisionalItem.spreadVersion) {
                holder.noticeView?.visibility = View.VISIBLE

                holder.noticeText?.text =
                    ContextHolder.getInstance().getAppResources().getString(R.string.newest_issue_update_notice)

            } else {
                holder.noticeView?.visibility = View.GONE
            }
        }
    }

    /**
     * A colour string that fails parsing with NumberFormatException is logged, and the view keeps
     * the colour from the layout.
     */
    private fun applyBackgroundColor(holder: NewestIssueHolder) {
        if (!getConfiguration().getBackgroundColor()
                .isNullOrEmpty()
        ) {
            try {
                holder.backgroundView
                    .setBackgroundColor(Color.parseColor(getConfiguration().getBackgroundColor()))
            } catch (e1: NumberFormatException) {
                Logging.debug(this, "Parsing color error publication module")
            }
        }
    }

    /**
     * Size and font are applied only when the subtitle already has text. Text, visibility and
     * colour then come from the configuration. Any exception is logged and skips the steps after
     * it.
     */
    private fun applySubtitleStyle(context: Context?, holder: NewestIssueHolder, subtitleView: TextView?) {
        try {
            subtitleView?.let {

                if (!it.text.isNullOrEmpty()) {
                    getConfiguration().getSubtitleFontSize()?.let {
                        subtitleView?.textSize = it.toFloat()
                    }
                    if (!getConfiguration().getFontName().isNullOrEmpty()) {
                        val localFont = LocalFonts()
                        localFont.applyLocalFont(context, getConfiguration().getFontName()!!, subtitleView)
                    }
                }
            }
            if (!getConfiguration().getSubtitle().isNullOrEmpty()) {
                holder.subtitleView?.text = getConfiguration().getSubtitle()
                holder.subtitleView?.visibility = View.VISIBLE
            }
            if (!getConfiguration().getSubtitleColor()
                    .isNullOrEmpty()
            ) {
                holder.subtitleView?.setTextColor(Color.parseColor(getConfiguration().getSubtitleColor()))
            }
        } catch (e: Exception) {
            Logging.debug(this, "Parsing custom subtitle error in Newest Issue module")
        }
    }

    private fun applyTitleStyle(holder: NewestIssueHolder) {
        val titleView = holder.titleView ?: return

        if (!getConfiguration().getTitleColor().isNullOrEmpty()) {


            try {
                titleView.setTextColor(Color.parseColor(getConfiguration().getTitleColor()))
            } catch (e1: NumberFormatException) {
                Logging.debug(this, "Parsing color title error newestIssueModule module")
            }
        }

        val fontSize = getConfiguration().getTitleFontSize()

        // TextView.setTextSize(float) interprets the value in sp.
        titleView.textSize = fontSize

        // A title size of 20 lets auto-size pick 12, 14, 16, 18 or 20 sp. A size of 12.9 truncates
        // to 12, so auto-size is skipped and the fixed size stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fontSize.toInt() > 12) {

            titleView.setAutoSizeTextTypeWithDefaults(
                TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM
            )

            // Auto-size runs from 12 sp up to the configured title size in steps of 2. A
            // configured size below 13 keeps its fixed size, as the range must not be empty.
            titleView.setAutoSizeTextTypeUniformWithConfiguration(
                12,                           // minimum size
                fontSize.toInt(),             // maximum size
                2,                            // step size
                TypedValue.COMPLEX_UNIT_SP    // unit
            )
        }

        if (!getConfiguration().getFontName()
                .isNullOrEmpty()
        ) {
            val localFont = LocalFonts()
            localFont.applyLocalFont(holder.view.context, getConfiguration().getFontName()!!, titleView)
        }
    }

    /**
     * Acts only on a title with text. It keeps the current top and right margins and takes the
     * left and bottom margins from the configuration, converted to pixels. If the layout params
     * are not MarginLayoutParams, the cast throws, the error is logged and the margins stay
     * unchanged.
     */
    private fun applyTitleFontAndMargin(context: Context?, titleView: TextView?) {
        try {
            if (titleView != null) {
                titleView.let { view ->
                    if (!view.text.isNullOrEmpty()) {
                        view.textSize = getConfiguration().getTitleFontSize()
                        if (!getConfiguration().getFontName().isNullOrEmpty()) {
                            val localFont = LocalFonts()
                            localFont.applyLocalFont(
                                context,
                                getConfiguration().getFontName()!!,
                                view
                            )
                        }
                        val top = (view.layoutParams as? MarginLayoutParams)?.topMargin
                            ?: 0
                        //custom bottom margin in the automagic elements
                        val bottom = transformationUnitDisplay.toPixels(getConfiguration().getTitleBottomMargin())
                        val params: MarginLayoutParams = view.layoutParams as MarginLayoutParams
                        val left = getHorizontalMargin(
                            view
                        )
                        val right = (view.layoutParams as? MarginLayoutParams)?.rightMargin
                            ?: 0
                        params.setMargins(
                            left,
                            top,
                            right,
                            bottom
                        )
                        view.layoutParams = params
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Logging.debug(this, "Parsing error custom title font and margin module called " + tag)
        }
    }

    /**
     * Any exception from parsing the configured title colour is logged, and the colour set earlier
     * by applyTitleStyle stays.
     */
    private fun applyTitleColor(titleView: TextView?) {
        try {
            if (titleView != null) {
                titleView.let { view ->
                    val colorStr = getConfiguration().getTitleColor()
                    view.setTextColor(Color.parseColor(colorStr))
                }
            }
        } catch (e: java.lang.Exception) {
            Logging.debug(this, "Parsing error custom title color module called " + tag)
        }
    }

    /**
     * Converts the configured horizontal margin to pixels with the same converter used for the
     * title bottom margin.
     */
    fun getHorizontalMargin(view: View): Int {
        //custom horizontal margin in the automagic elements
        return transformationUnitDisplay.toPixels(getConfiguration().getHorizontalMargin())

    }

    fun canSwipeToRefresh(): Boolean = true

    /**
     * Acts only while isRefreshing() is true. It then calls startRefresh and fetches again on Main
     * through the same path as the first load.
     */
    override fun onSwipeToRefresh() {
        if (isRefreshing()) {
            startRefresh()
            getScope().launch(Dispatchers.Main) {
                updateContent()
            }
        }
    }

    /**
     * Fades the cached holder's overlay to full opacity over 500 ms. Nothing happens once the
     * holder has been detached.
     */
    override fun onImageLoaded() {
        viewHolder?.overlayView?.let { overlay ->
            overlay.animate()
                .alpha(1f)
                .setDuration(500)
        }
    }

    /**
     * Opens the tapped related item itself, not provisionalItem, and is tracked as a related
     * source.
     */
    override fun onRelatedSelected(position: Int, item: ProvisionalKt.ProvisionalItem) {
        if (job?.isActive == true) {
            return
        }

        job = getScope().launch(Dispatchers.Main) {
            showLoading()
            openCatalogHelper.openProvisionalOrDownload(
                PublicationTrackingSource.Related,
                item,
                getDialogHelper()!!
            )
            hideLoading()
        }
    }

    /**
     * Opens the cover item at the tapped section's page number, tracked as a section source.
     */
    override fun onItemClick(position: Int, item: ProvisionalSectionFrontPage) {
        if (job?.isActive == true) {
            return
        }

        job = getScope().launch(Dispatchers.Main) {
            showLoading()
            openCatalogHelper.openProvisionalOrDownload(
                PublicationTrackingSource.Section,
                provisionalItem,
                getDialogHelper()!!,
                item.pageNumber
            )
            hideLoading()
        }

    }

    companion object
}
