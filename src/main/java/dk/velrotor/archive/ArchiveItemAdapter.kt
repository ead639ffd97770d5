package dk.velrotor.archive

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem

/**
 * The archive's grid cells: an issue's front page with its date; a tap goes to the module.
 */
class ArchiveItemAdapter(private val api: ArchiveModuleApi) : ListAdapter<ProvisionalItem, RecyclerView.ViewHolder>(Diff) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_publication, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.setOnClickListener { api.onItemClicked(item) }
        holder.itemView.findViewById<TextView>(R.id.tv_publication_date).text = item.formattedPublicationDate
        Glide.with(holder.itemView).load(item.smallestFrontPage?.url).apply(RequestOptions().placeholder(R.drawable.publication_image_default))
            .into(holder.itemView.findViewById<ImageView>(R.id.publication_iv))
    }

    private object Diff : DiffUtil.ItemCallback<ProvisionalItem>() {
        override fun areItemsTheSame(oldItem: ProvisionalItem, newItem: ProvisionalItem) = oldItem.payload == newItem.payload

        override fun areContentsTheSame(oldItem: ProvisionalItem, newItem: ProvisionalItem) = oldItem == newItem
    }
}
