/*
 * Shows publications as rows with a front-page image loaded by Glide and a formatted publication
 * date. Callers pass whole lists to submitList. The AsyncListDiffer compares each list with
 * DiffCallback and sends row changes to this adapter, which counts and binds from the differ's
 * current list. Each row's image height comes from the host's column width, or from a fixed tablet
 * or phone height. The optional Interaction supplies that width, renders the date and receives
 * clicks.
 */
package dk.velrotor.publication

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.ProvisionalImage
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.view.TransformationUnitDisplay

class PublicationAdapter(
    private val interaction: Interaction?,
    private val fullscreen: Boolean,
    private val moduleDateFormat: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val diffCallback = DiffCallback()
    /**
     * Updates reach the adapter only once a diff finishes, so getItemCount and onBindViewHolder
     * read differ.currentList, not the submitted list.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    class ProvisionalViewHolder
    constructor(
        itemView: View, private val interaction: Interaction?,
        private val moduleDateFormat: String
    ) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.publication_iv)

        private val dateView: TextView = itemView.findViewById(R.id.tv_publication_date)

        init {
            // This runs in the constructor, so the fullscreen sizes that onCreateViewHolder sets
            // afterwards overwrite this height.
            imageView.layoutParams.height = (calculateImageHeight(this))

            // The listener reads item at click time, so it reports whichever item bind last stored
            // in this recycled holder.
            imageView.setOnClickListener {
                interaction?.onItemClick(item!!)
            }
        }

        companion object {
            fun isTablet(): Boolean {
                return ContextHolder.getInstance().context.resources.getBoolean(com.velrotor.reader.base.R.bool.is_tablet)
            }

            fun calculateImageHeight(holder: ProvisionalViewHolder): Int {
                val metrics = ContextHolder.getInstance().context.resources.displayMetrics
                // A missing Interaction counts as a width of 0, which selects the fixed heights.
                val columnWidth = holder.interaction?.columnWidth ?: 0
                return if (columnWidth == 0) {
                    // applyDimension multiplies by screen density, so at density 2 a tablet gets
                    // 460 px and a phone gets 300 px.
                    if (isTablet()) {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            230F,
                            metrics
                        ).toInt()
                    } else {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            150F,
                            metrics
                        ).toInt()
                    }
                } else {
                    // columnWidth is treated as dp, so a width of 200 gives dpToPixels(150), which
                    // is 50 dp less than the column.
                    TransformationUnitDisplay().dpToPixels(columnWidth - 50)
                }
            }
        }

        var item: ProvisionalItem? = null

        @SuppressLint("SimpleDateFormat")
        fun bind(item: ProvisionalItem): Unit? {
            this.item = item
            val frontPage: ProvisionalImage? = item.smallestFrontPage
            // With no front page, both override dimensions fall back to the original size, and the
            // placeholder shows while the image loads.
            Glide.with(itemView.context)
                    .load(frontPage?.url)
                    .apply(RequestOptions().placeholder(R.drawable.publication_image_default))
                    .apply(RequestOptions().override(frontPage?.width ?: Target.SIZE_ORIGINAL, frontPage?.height ?: Target.SIZE_ORIGINAL))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions().crossFade(400))
                    .into(imageView)
            val formattedDate = DateHelper.formatDate(item.publicationDate, moduleDateFormat)

            // Returns null when there is no Interaction, because the date is written only through
            // bindDate.
            return interaction?.bindDate(formattedDate, dateView)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<ProvisionalItem>() {
        override fun areItemsTheSame(
            oldItem: ProvisionalItem,
            newItem: ProvisionalItem
        ): Boolean {
            // Rows match by payload, so an item that keeps its payload but changes other fields is
            // rebound in place rather than removed and reinserted.
            return oldItem.payload == newItem.payload
        }

        override fun areContentsTheSame(
            oldItem: ProvisionalItem,
            newItem: ProvisionalItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    fun submitList(list: List<ProvisionalItem>) {
        // AsyncListDiffer ignores the same list instance submitted again, so changes must arrive
        // in a new list.
        differ.submitList(list)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProvisionalViewHolder -> {
                holder.bind(differ.currentList.get(position))
            }
        }
    }
    /**
     * Always creates a ProvisionalViewHolder, whatever viewType is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_publication,
            parent,
            false
        )

        val viewHolder = ProvisionalViewHolder(
            itemView = view,
            interaction = interaction,

            moduleDateFormat = moduleDateFormat

        )

        // Fullscreen rows take the parent's width and wrap their height, replacing the height set
        // in the holder's init.
        if (fullscreen) {
            viewHolder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            viewHolder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            viewHolder.imageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            viewHolder.imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        return viewHolder
    }

    interface Interaction {

        fun bindDate(date: String, view: TextView)

        /**
         * Zero selects the fixed heights in calculateImageHeight.
         */
        val columnWidth: Int

        fun onItemClick(item: ProvisionalItem)
    }
}
