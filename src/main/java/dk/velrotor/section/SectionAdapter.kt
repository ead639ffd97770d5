/*
 * Shows section front pages as clickable cover images. submitList hands each new list to an
 * AsyncListDiffer. The differ compares it with the current list on a background thread, using
 * SectionDiffCallback, and then sends change notifications to this adapter. getItemCount and
 * onBindViewHolder read only differ.currentList. Each bound holder loads its page's
 * highest-resolution image through Glide and passes taps to the listener.
 */
package dk.velrotor.section

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.json.modules.SectionModuleConfiguration

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget

class SectionAdapter(private val listener: SectionListener?, private val moduleConfiguration: SectionModuleConfiguration) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val diffCallback = SectionDiffCallback()
    /**
     * The differ gets this adapter so it can send insert, remove and change notifications once
     * each diff finishes.
     */
    private val differ: AsyncListDiffer<ProvisionalSectionFrontPage> = AsyncListDiffer(this, diffCallback)

    /**
     * The diff runs off the main thread, so currentList and getItemCount show the new list only
     * after it completes.
     */
    fun submitList(list: List<ProvisionalSectionFrontPage>) {
        differ.submitList(list)
    }

    interface SectionListener {
        fun onItemSelected(item: ProvisionalSectionFrontPage)
    }

    class SectionViewHolder(itemView: View, val listener: SectionListener?) : RecyclerView.ViewHolder(itemView) {

        private fun handleClick(holder: SectionViewHolder, item: ProvisionalSectionFrontPage, view: View) {
            holder.listener?.onItemSelected(item)
        }

        fun bindImage(item: ProvisionalSectionFrontPage, moduleConfiguration: SectionModuleConfiguration): ViewTarget<ImageView, Drawable> {
            // The click listener is set again on every bind because holders are recycled, so the
            // lambda always captures the item bound now.
            itemView.setOnClickListener {
                handleClick(this, item, it)
            }

            val coverImage = itemView.findViewById<ImageView>(R.id.c)

            val bestImage = item.findImageWithHighestResolution()

            // The override size comes from the image's own width and height. When there is no
            // image or a dimension is null, Target.SIZE_ORIGINAL keeps the source size.
            // onBindViewHolder ignores the returned target.
            return Glide.with(itemView.context)
                .load(bestImage?.url)
                .apply(RequestOptions().placeholder(R.drawable.a))
                .apply(
                    RequestOptions()
                        .override(bestImage?.width ?: Target.SIZE_ORIGINAL, bestImage?.height ?: Target.SIZE_ORIGINAL)
                )
                .transition(DrawableTransitionOptions().crossFade(400))
                .into(coverImage)
        }
    }

    class SectionDiffCallback : DiffUtil.ItemCallback<ProvisionalSectionFrontPage>() {
        override fun areItemsTheSame(oldItem: ProvisionalSectionFrontPage, newItem: ProvisionalSectionFrontPage): Boolean {
            // Pages count as the same item when their pageNumber matches, so moves and removals
            // are tracked by page number.
            return oldItem.pageNumber == newItem.pageNumber
        }

        override fun areContentsTheSame(oldItem: ProvisionalSectionFrontPage, newItem: ProvisionalSectionFrontPage): Boolean {
            // Equal page numbers with unequal contents lead to a rebind of that position.
            return oldItem == newItem
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates SectionViewHolder, so this check always passes
        // here.
        if (holder is SectionViewHolder) {
            holder.bindImage(differ.currentList[position], moduleConfiguration)
        }
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SectionViewHolder(
            inflater.inflate(
                R.layout.b,
                parent,
                false
            ), listener
        )
    }
}
