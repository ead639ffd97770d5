/*
 * Shows provisional items as cover images loaded with Glide, with a placeholder until each one
 * loads, and reports taps to the listener. ListAdapter diffs each submitted list against the
 * current one using Diff.
 */
package dk.velrotor.newest_issue

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem

/**
 * The covers of related or next issues; a tap selects one.
 */
class RelatedAdapter(private val listener: RelatedListener) : ListAdapter<ProvisionalItem, RecyclerView.ViewHolder>(Diff) {
    interface RelatedListener {
        fun onRelatedSelected(position: Int, item: ProvisionalItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_front_page, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Reports the position as read at tap time, together with the item captured at bind.
        holder.itemView.setOnClickListener { listener.onRelatedSelected(holder.adapterPosition, item) }
        Glide.with(holder.itemView).load(item.coverImageUrl).apply(RequestOptions().placeholder(R.drawable.front_page_placeholder))
            .into(holder.itemView.findViewById<ImageView>(R.id.image))
    }

    private object Diff : DiffUtil.ItemCallback<ProvisionalItem>() {
        /**
         * Items with the same payload count as the same entry, so a changed cover is treated as an
         * update rather than a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: ProvisionalItem, newItem: ProvisionalItem) = oldItem.payload == newItem.payload

        override fun areContentsTheSame(oldItem: ProvisionalItem, newItem: ProvisionalItem) = oldItem == newItem
    }
}
