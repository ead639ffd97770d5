/*
 * Caches the archive row's views, looked up once at construction. All views except the root are
 * nullable, so a layout without one of these ids still builds.
 */
package dk.velrotor.archive

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.modules.ModuleViewHolder

class ArchiveViewHolder(view: View) : ModuleViewHolder(view) {
    val containerView: View = view
    val contentView: View? = view.findViewById(R.id.archive_content)
    val recyclerView: RecyclerView? = view.findViewById(R.id.archive_list)
    val titleView: TextView? = view.findViewById(R.id.archive_title)
}
