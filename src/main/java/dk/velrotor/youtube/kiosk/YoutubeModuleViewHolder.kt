/*
 * Holds the views of the video module layout, looking each one up by id once when the holder is
 * constructed.
 */
package dk.velrotor.youtube.kiosk

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.modules.ModuleViewHolder
import resources.R

class YoutubeModuleViewHolder(private val rootView: View) : ModuleViewHolder(rootView) {
    val recyclerView: RecyclerView = getView().findViewById(R.id.rv_module_list_youtube)
    val titleView: TextView = getView().findViewById(R.id.tv_youtube_title_list)
    var seeMoreView: TextView = getView().findViewById(R.id.tv_youtube_see_more)
    val constraintLayout: ConstraintLayout = getView().findViewById(R.id.const_youtube_module)
    /**
     * Returns the constructor's root view, which the field initializers above search for their
     * ids.
     */
    override fun getView(): View {   return rootView  }
}
