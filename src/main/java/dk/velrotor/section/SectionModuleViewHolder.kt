/*
 * Looks up the module item's title, nested list and root layout once, when the holder is created,
 * so createViewHolder and bindViewHolder can reuse them.
 */
package dk.velrotor.section

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velrotor.reader.base.modules.ModuleViewHolder

class SectionModuleViewHolder(view: View) : ModuleViewHolder(view) {
    val titleView = view.findViewById<TextView>(R.id.d)
    val recyclerView = view.findViewById<RecyclerView>(R.id.b)
    val constSectionsModule = view.findViewById<ConstraintLayout>(R.id.a)
}
