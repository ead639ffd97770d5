/*
 * Binds one downloaded catalog to a list row and tracks that row's selection and download state.
 * bind fills in title and date, starts a background cover load and installs the long-press and tap
 * handlers. Those handlers share the caller's selected-item and position lists: they update the
 * lists in place, then report the change to the ActionModeCallback. A tap depends on an
 * action-mode flag read from shared preferences, which bind observes on the given lifecycle owner.
 * The progress, toggle-icon and container methods only change the visibility or icon of the row's
 * download controls.
 */
package dk.velrotor.my_downloads

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.storage.Storage

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When interaction is null, selection changes still update the lists and the overlay, but nobody
 * is told.
 */
internal open class MyDownloadsViewHolder(
    itemView: View,
    myDownloadsFragment: MyDownloadsFragment,
    private val interaction: ActionModeCallback?
) : RecyclerView.ViewHolder(itemView) {

    val selectionOverlay: FrameLayout = itemView.findViewById(R.id.selection_overlay)

    val fragment: MyDownloadsFragment = myDownloadsFragment

    val card: MaterialCardView = itemView.findViewById(R.id.my_download_item_card)
    val coverImage: ImageView? = itemView.findViewById(R.id.cover_image)
    val dateView: TextView? = itemView.findViewById(R.id.date)
    val titleView: TextView? = itemView.findViewById(R.id.title)
    val progressBar: CircularProgressIndicator = itemView.findViewById(R.id.my_download_progress)
    val toggleButton: ImageButton = itemView.findViewById(R.id.button)

    val progressContainer: RelativeLayout = itemView.findViewById(R.id.progress_container)

    /**
     * Only updateToggleIcon reads this, so call setSelectedFlag before it.
     */
    var selected = false

    private val imageContainer: ConstraintLayout = itemView.findViewById(R.id.cstr_image)

    var itemPosition: Int = 0

    /**
     * Holds the running cover load so the next bind of this row can cancel it.
     */
    private var coverJob: Job? = null

    fun bind(
        item: Catalog,
        fragmentLifecycleScope: LifecycleCoroutineScope,
        openCatalogHelper: OpenCatalogHelper,
        idsSelectedItems: MutableList<Catalog>,
        positions: MutableList<Int>,
        lifecycleOwner: LifecycleOwner
    ) {
        // A long press toggles selection whether or not action mode is active. Returning true
        // consumes the press.
        card.setOnLongClickListener {
            card.isChecked = !card.isChecked
            if (card.isChecked) {
                idsSelectedItems.add(item)
                positions.add(bindingAdapterPosition)
            }
            if (!card.isChecked) {
                // remove on the MutableList<Int> removes by value, not by index. Removing position
                // 5 from [3, 5] leaves [3]. Only the first equal entry goes, so duplicate entries
                // would remain.
                idsSelectedItems.remove(item)
                positions.remove(bindingAdapterPosition)
            }
            // The lists are passed by reference, so the callback sees them already updated.
            interaction?.onSelectionChanged(
                bindingAdapterPosition,
                item,
                it,
                idsSelectedItems,
                positions,
                true
            )
            updateSelectionOverlay(card)
            true
        }

        val date = DateHelper.formatDate(
            item.publicationDate,
            ContextHolder.getInstance().appResources.getString(R.string.date_format)
        )
        // The ConstraintSet is copied from the container's current constraints, changed, and
        // applied back. This fixes the cover at a 128:175 width-to-height ratio whatever size the
        // image is.
        val constraintSet = ConstraintSet()
        constraintSet.clone(imageContainer)
        coverImage?.let { constraintSet.setDimensionRatio(it.id, "128:175") }
        constraintSet.applyTo(imageContainer)

        // Failures while loading the cover are ignored
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }

        // Resolve the local cover file in the background, then load it into the view on the main
        // thread. A rebind cancels the load of the row's previous item.
        coverJob?.cancel()
        // If this coroutine throws, the empty handler drops the error, and the view keeps showing
        // the placeholder.
        coverJob = fragmentLifecycleScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            val catalog = fragment.loadCatalog(item.customer, item.catalogId)
            val coverUrl = catalog?.getImagePath(1)
            // The absolute path of the stored cover is inserted into the file_path_format string
            // resource before Glide loads it.
            val coverFilePath: String = itemView.resources.getString(
                R.string.file_path_format,
                Storage.getInstance().getFile(coverUrl).absolutePath
            )
            // Glide must be called on the main thread, so only the path lookup runs on IO.
            // SIZE_ORIGINAL loads the image at full resolution, and DATA caches only the source
            // data.
            withContext(Dispatchers.Main + coroutineExceptionHandler) {
                coverImage?.let {
                    Glide.with(it)
                        .load(coverFilePath)
                        .apply(
                            RequestOptions()
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.landscape_image)
                                .priority(Priority.NORMAL)
                        )
                        .transition(DrawableTransitionOptions().crossFade(400))
                        .into(it)
                }
            }
        }

        titleView?.text = item.title
        dateView?.text = date

        // This local flag is captured by the tap listener below and updated by the observer, so
        // each tap sees the latest preference value.
        var actionModeActive = false

        val sharedPreferences = itemView.context.getSharedPreferences("dk.velrotor.my_downloads", Context.MODE_PRIVATE)
        // Keeps track of whether the selection action mode is currently active
        booleanLiveData(sharedPreferences, "actionMode", false).observe(lifecycleOwner) {
            actionModeActive = it
        }

        // In action mode a tap toggles selection exactly as a long press does, but the listener
        // returns nothing.
        card.setOnClickListener {
            if (actionModeActive) {
                card.isChecked = !card.isChecked
                if (card.isChecked) {
                    idsSelectedItems.add(item)
                    positions.add(bindingAdapterPosition)
                }
                if (!card.isChecked) {
                    idsSelectedItems.remove(item)
                    positions.remove(bindingAdapterPosition)
                }
                interaction?.onSelectionChanged(
                    bindingAdapterPosition,
                    item,
                    it,
                    idsSelectedItems,
                    positions,
                    true
                )
                updateSelectionOverlay(card)
            } else {
                // Outside action mode a tap also writes false back to the preference.
                sharedPreferences.edit {
                    putBoolean("actionMode", false)
                }

                // Outside action mode a tap opens the downloaded catalog
                if (idsSelectedItems.isEmpty()) {
                    // The catalog is read again from the database, and the opener runs only if it
                    // is found.
                    fragmentLifecycleScope.launch(Dispatchers.IO) {
                        val database = DatabaseHelper.getDatabaseHelper()
                        val catalog = database.getCatalog(item.customer, item.catalogId)
                        catalog?.let { cat ->
                            openCatalogHelper.openCatalog(
                                PublicationTrackingSource.Downloads,
                                cat
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Checked cards show the overlay. Unchecked cards use GONE, not INVISIBLE, so the overlay
     * takes no space.
     */
    fun updateSelectionOverlay(view: MaterialCardView) {
        if (view.isChecked) {
            selectionOverlay.visibility = View.VISIBLE
        } else {
            selectionOverlay.visibility = View.GONE
        }
    }

    /**
     * With max 100, progress 40 shows the bar and button, and progress 100 hides both. Equality is
     * exact, so a progress above max still counts as running.
     */
    open fun updateProgress(progress: Int, max: Int) {
        progressBar.max = max
        progressBar.setProgress(progress)

        // On completion the bar and button are hidden, and shown again while a download runs.
        // setProgressContainerVisible afterwards only changes the container itself.
        val shown = if (progress == max) View.GONE else View.VISIBLE
        progressBar.visibility = shown
        toggleButton.visibility = shown
    }

    open fun setSelectedFlag(value: Boolean) {
        selected = value
    }

    /**
     * A selected row shows the pause icon and an unselected row shows the play icon.
     */
    open fun updateToggleIcon() {
        if (selected) {
            toggleButton.setImageResource(R.drawable.ic_man_baseline_pause_24)
        } else {
            toggleButton.setImageResource(R.drawable.ic_play_arrow_24px)
        }
    }

    open fun setProgressContainerVisible(isVisible: Boolean) {
        progressContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
