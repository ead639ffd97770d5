/*
 * Holds the views of the archive teaser module: its header title, the nested RecyclerView that
 * shows the teaser rows, and the container.
 */
package dk.velrotor.archive_teaser

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.modules.ModuleViewHolder

class ArchiveTeaserModuleViewHolder(private val view: View) : ModuleViewHolder(view) {

    val titleView: TextView = getView().findViewById(R.id.archive_teaser_module_header_title)
    val recyclerView: RecyclerView = getView().findViewById(R.id.archive_teaser_module_recycler)
    val container : ConstraintLayout = getView().findViewById(R.id.archive_teaser_module_container)

    /**
     * view is a constructor property, so it is already set when the field initialisers above call
     * getView.
     */
    override fun getView(): View = view

}
