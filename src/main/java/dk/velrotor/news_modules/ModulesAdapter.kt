/*
 * Lists tab bar items for the fragment and routes taps back to it, diffing rows by tabbarId. Icons
 * are resolved by name among the app's drawables at bind time.
 */
package dk.velrotor.news_modules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.utils.User

/**
 * The rows of the "more" tab: each item's title and icon. A tap opens the item; on the login item
 * a signed-in user is asked first.
 */
class ModulesAdapter(private val fragment: NewsTabbarFragment, private val appResources: AppResources) :
    ListAdapter<TabbarItemConfiguration, ModulesAdapter.ItemViewHolder>(Diff) {

    interface LoginRequiredListener {
        fun onLoginRequired()
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tabbar_item_title)
        val icon: ImageView = view.findViewById(R.id.tabbar_item_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tabbar_list_item, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.tabbarTitle
        // The icon name is looked up as a drawable of this package. A null tabbarIcon gives 0,
        // which leaves the row without an icon.
        val icon = item.tabbarIcon?.let { appResources.getIdentifier(it, "drawable", holder.itemView.context.packageName) } ?: 0
        holder.icon.setImageResource(icon)
        holder.itemView.setOnClickListener {
            // Signed in means a non-empty user id. Every other item, and the login item for a
            // signed-out user, opens as a tab.
            if (item.type == "loginbuy" && !User.getUserId().isNullOrEmpty()) {
                fragment.onLoginRequired()
            } else {
                // The position is read at tap time, so it matches the current list.
                fragment.onTabSelected(holder.adapterPosition, item)
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<TabbarItemConfiguration>() {
        /**
         * The same tabbarId means the same row, so an edited title rebinds in place.
         */
        override fun areItemsTheSame(oldItem: TabbarItemConfiguration, newItem: TabbarItemConfiguration) =
            oldItem.tabbarId == newItem.tabbarId

        override fun areContentsTheSame(oldItem: TabbarItemConfiguration, newItem: TabbarItemConfiguration) =
            oldItem == newItem
    }
}
