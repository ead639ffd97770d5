/*
 * Looks up the publication module's layout, title, subtitle, footer and list views once, so a
 * caller can bind them without repeated searches.
 */
package dk.velrotor.publication

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.modules.ModuleViewHolder

class PublicationModuleViewHolder(view: View) : ModuleViewHolder(view) {

    val contentLayout = view.findViewById<ConstraintLayout>(R.id.publication_module_content)
    /**
     * Footer and subtitle are null when the inflated layout lacks them or holds another view type
     * under that id.
     */
    val footerLayout: ConstraintLayout? = view.findViewById<View>(R.id.publication_module_footer) as? ConstraintLayout
    val titleView = view.findViewById<TextView>(R.id.publication_module_title)
    val recyclerView = view.findViewById<RecyclerView>(R.id.publication_recycler_view)
    val subtitleView: TextView? = view.findViewById<View>(R.id.publication_module_subtitle) as? TextView
}
