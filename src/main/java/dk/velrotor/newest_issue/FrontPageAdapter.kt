/*
 * Shows a list of front pages as images in a RecyclerView. submitList hands each new list to an
 * AsyncListDiffer, which compares it with the current list through FrontPageDiffCallback and then
 * updates this adapter. getItemCount and onBindViewHolder both read differ.currentList, so they
 * see the same list the diff has applied. Each row is a FrontPageViewHolder that loads the page's
 * highest-resolution image with Glide and reports clicks and finished image loads to the optional
 * OnFrontPageClickListener.
 */
package dk.velrotor.newest_issue

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage

class FrontPageAdapter(val interaction: OnFrontPageClickListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val diffCallback = FrontPageDiffCallback()
    /**
     * The differ posts its computed changes to this adapter, so submitList needs no manual notify
     * calls.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    fun submitList(list: List<ProvisionalSectionFrontPage>) {
        differ.submitList(list)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FrontPageViewHolder -> {
                // Holders come only from onCreateViewHolder, which builds nothing but
                // FrontPageViewHolder, so no other branch is needed.
                holder.bindImage(differ.currentList[position])
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val inflatedView = layoutInflater.inflate(R.layout.item_front_page, parent, false)

        return FrontPageViewHolder(inflatedView, interaction)
    }

    class FrontPageViewHolder(itemView: View, val interaction: OnFrontPageClickListener?) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener is set again on each bind so a recycled row reports the item it now
         * shows. When the page has no image, the URL is null and both sizes fall back to
         * Target.SIZE_ORIGINAL; otherwise Glide decodes at the image's own width and height.
         * onBindViewHolder does not use the returned target.
         */
        fun bindImage(item: ProvisionalSectionFrontPage): ViewTarget<ImageView, Drawable> {
            itemView.setOnClickListener {
                onItemClicked(this, item, it)
            }
            val imageView = itemView.findViewById<ImageView>(R.id.image)
            val image = item.findImageWithHighestResolution()
            return Glide.with(itemView.context)
                .load(image?.url)
                .apply(RequestOptions().placeholder(R.drawable.front_page_placeholder))
                .apply(RequestOptions().override(image?.width ?: Target.SIZE_ORIGINAL, image?.height ?: Target.SIZE_ORIGINAL))

                .listener(object : RequestListener<Drawable> {
                    // Returning false leaves the failure to Glide's normal handling for the
                    // target.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // Called for every successful load, including loads served from cache;
                    // returning false lets Glide set the drawable itself with the 400 ms
                    // cross-fade.
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        interaction?.onImageLoaded()

                        return false
                    }

                })
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .into(imageView)

        }

        private fun onItemClicked(holder: FrontPageViewHolder, item: ProvisionalSectionFrontPage, view: View?) {
            // adapterPosition is read at click time, so it reflects any diff applied since
            // binding, and is RecyclerView.NO_POSITION if the row has been removed.
            holder.interaction?.onItemClick(holder.adapterPosition, item)
        }
    }

    class FrontPageDiffCallback : DiffUtil.ItemCallback<ProvisionalSectionFrontPage>() {
        /**
         * Two entries are the same row when their page numbers match; equals then decides whether
         * that row must be rebound.
         */
        override fun areItemsTheSame(oldItem: ProvisionalSectionFrontPage, newItem: ProvisionalSectionFrontPage): Boolean {
            return oldItem.getPageNumber() == newItem.getPageNumber()
        }

        override fun areContentsTheSame(oldItem: ProvisionalSectionFrontPage, newItem: ProvisionalSectionFrontPage): Boolean {
            return oldItem == newItem
        }

    }

    interface OnFrontPageClickListener {
        fun onItemClick(position: Int, item: ProvisionalSectionFrontPage)
        fun onImageLoaded()
    }
}
