/*
 * Looks up the search module's views once for a caller to bind. Each lookup is a safe cast, so any
 * field is null when the layout lacks that id or holds a different view type there.
 */
package dk.velrotor.search

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.velrotor.reader.base.modules.ModuleViewHolder

class SearchModuleViewHolder(
    view: View
) : ModuleViewHolder(view) {

    val searchView: SearchView? = view.findViewById<View>(R.id.search_view) as? SearchView
    val titleView: TextView? = view.findViewById<View>(R.id.search_title) as? TextView
    val infoView: TextView? = view.findViewById<View>(R.id.search_info) as? TextView

    val resultsList: RecyclerView? = view.findViewById<View>(R.id.search_results) as? RecyclerView


    val contentLayout: ConstraintLayout? = view.findViewById<View>(R.id.search_content) as? ConstraintLayout



    /**
     * earliestDateButton is the view with id search_button.
     */
    val earliestDateButton: MaterialButton? = view.findViewById<View>(R.id.search_button) as? MaterialButton
    /**
     * latestDateButton is the view with id search_cancel_button.
     */
    val latestDateButton: MaterialButton? = view.findViewById<View>(R.id.search_cancel_button) as? MaterialButton
    val clearView: View? = view.findViewById<View>(R.id.search_clear)
}
