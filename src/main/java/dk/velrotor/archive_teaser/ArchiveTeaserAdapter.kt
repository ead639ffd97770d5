/*
 * Displays archive teasers in a RecyclerView. Each row gets the first image of its item, a
 * background colour from the module configuration and a year label. Callers pass the items and the
 * matching years together to submitItems. The items go through an AsyncListDiffer, which compares
 * them off the main thread and then notifies this adapter. Holders look up their year by position
 * when they bind, and report clicks to the optional listener.
 */
package dk.velrotor.archive_teaser

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.ArchiveTeaserJson.TeaserArchive
import com.velrotor.reader.base.model.json.modules.ArchiveTeaserModuleConfiguration
import com.velrotor.reader.base.utils.Logging

class ArchiveTeaserAdapter(private val interaction: ItemClickListener? = null, private val moduleConfiguration: ArchiveTeaserModuleConfiguration) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This must be set through submitItems before any holder is bound, because
     * the holders read it when they bind.
     */
    lateinit var yearsList : List<String>

    private val diffCallback = ArchiveTeaserDiffCallback()
    /**
     * The differ is built with this adapter, so the diff results arrive here as item change
     * notifications. Its currentList is the only source used for both the item count and binding.
     */
    internal val differ = AsyncListDiffer(this, diffCallback)

    internal fun submitItems(list: List<TeaserArchive>, years: List<String>) {
        // The years are replaced at once, while the submitted list may only become current after
        // the background diff finishes.
        this.yearsList = years
        differ.submitList(list)
    }


    override fun getItemCount(): Int {
        // The count follows the differ's current list, not yearsList.
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ArchiveTeaserViewHolder, so this check holds for
        // every holder this adapter makes.
        if (holder is ArchiveTeaserViewHolder) {
            holder.bind(differ.currentList[position], moduleConfiguration)
        }
    }

    /**
     * Each holder reads the yearsList that is current when it is bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ArchiveTeaserViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_archive_teaser, parent, false),
            { yearsList },
            interaction)


    /**
     * yearsList is a function rather than a list, so every bind reads the list the adapter holds
     * at that moment.
     */
    class ArchiveTeaserViewHolder constructor(itemView: View, private val yearsList: () -> List<String>, private val interaction: ItemClickListener?) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.archive_teaser_item_image)
        private val title: TextView = itemView.findViewById(R.id.archive_teaser_item_title)
        private val container: ConstraintLayout = itemView.findViewById(R.id.archive_teaser_item_container)

        fun bind(item: TeaserArchive, moduleConfiguration: ArchiveTeaserModuleConfiguration) = with(itemView) {
            // The listener is set again on each bind, so a recycled view reports the item it
            // currently shows.
            setOnClickListener { onItemClicked(this@ArchiveTeaserViewHolder, item, it) }

            // Only the first image is used. When its URL is empty, no load is started and the
            // ImageView is left as it was.
            if (item.images[0].url.isNotEmpty()) {
                // The stored dimensions are converted to Int and given to override, so Glide
                // decodes to that size instead of the ImageView's measured size.
                val width = item.images[0].width.toInt()
                val height = item.images[0].height.toInt()
                Glide.with(itemView.context)
                        .load(item.images[0].url)
                        .apply(RequestOptions().override(width, height))
                        .transition(DrawableTransitionOptions().crossFade(400))
                        .into(image)
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            // Catching it logs the problem and leaves the background unchanged instead of failing
            // the bind.
            try {
                if (!moduleConfiguration.backgroundColor.isNullOrEmpty()) {
                    container.setBackgroundColor(Color.parseColor(moduleConfiguration.backgroundColor))
                }
            } catch (e: IllegalArgumentException) {
                Logging.error(itemView, "error parsing color in Archive teaser adapter")
            }

            // Years are matched to items by position, so yearsList must have an entry for every
            // position in the current item list.
            val year = yearsList()[adapterPosition]

            // Exactly "1" selects the singular string and any other value selects the plural. In
            // both cases the year is the format argument.
            if (year == "1") {
                title.text = ContextHolder.getInstance().appResources.getFormattedString(R.string.teaser_archive_year_single, year)
            } else {
                title.text = ContextHolder.getInstance().appResources.getFormattedString(R.string.teaser_archive_year_plural, year)
            }

        }

        private companion object {
            /**
             * The position is read when the click happens, through adapterPosition, so it reflects
             * any moves since the bind.
             */
            private fun onItemClicked(
                    holder: ArchiveTeaserViewHolder,
                    item: TeaserArchive,
                    view: View
            ) {
                holder.interaction?.onItemClick(holder.adapterPosition, item)
            }
        }


    }

    class ArchiveTeaserDiffCallback : DiffUtil.ItemCallback<TeaserArchive>() {

        /**
         * Identity is full equality, so an item with any change counts as a different item and is
         * removed and inserted rather than updated.
         */
        override fun areItemsTheSame(
                oldItem: TeaserArchive,
                newItem: TeaserArchive
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
                oldItem: TeaserArchive,
                newItem: TeaserArchive
        ): Boolean {
            // Only customer and catalog are compared, so differences in other fields do not make
            // DiffUtil rebind the row.
            return oldItem.customer == newItem.customer && oldItem.catalog == newItem.catalog
        }
    }

    interface ItemClickListener {
        /**
         * The position comes from adapterPosition and can be RecyclerView.NO_POSITION if the view
         * is no longer in the adapter.
         */
        fun onItemClick(position: Int, item: TeaserArchive)
    }
}
