/*
 * Receives each selection change together with the whole selection, its positions and the
 * selection mode.
 */
package dk.velrotor.my_downloads

import android.view.View
import com.velrotor.reader.base.model.Catalog

interface SelectionChangeListener {
    fun onSelectionChanged(id: Int, newCatalog: Catalog?, view: View, list: List<Catalog>, positions: List<Int>, selectionMode: Boolean)
}
