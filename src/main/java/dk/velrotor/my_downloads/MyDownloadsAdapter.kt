/*
 * Binds the stored catalogs to cards and holds the selection as two lists: the selected catalogs
 * and their positions. Both lists are handed to each view holder on bind, so the holder can change
 * them. setCatalogs replaces the whole data set, and clearSelection empties both lists and redraws
 * the given rows.
 */
package dk.velrotor.my_downloads

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper

/**
 * The stored issues as cards, with the selection the cards share.
 */
internal class MyDownloadsAdapter(
    private val fragment: MyDownloadsFragment,
    private val openCatalogHelper: OpenCatalogHelper,
    private val scope: LifecycleCoroutineScope,
    private val callback: ActionModeCallback?,
    private val authenticateManager: AuthenticateManager,
    private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<MyDownloadsViewHolder>() {
    private var catalogs: List<Catalog> = emptyList()
    /**
     * Selected catalogs, matched by equality when a card is bound.
     */
    private val ids: MutableList<Catalog> = mutableListOf()
    private val positions: MutableList<Int> = mutableListOf()

    fun setCatalogs(catalogs: List<Catalog>) {
        this.catalogs = catalogs
        notifyDataSetChanged()
    }

    /** Empties the selection and shows those rows unchecked. */
    fun clearSelection(positions: List<Int>) {
        // Copied before the clears, so the rows are still known even if the argument is the same
        // list as positions.
        val rows = positions.toList()
        ids.clear()
        this.positions.clear()
        rows.forEach { notifyItemChanged(it) }
    }

    override fun getItemCount() = catalogs.size

    /** The same id as the download broadcasts' receiver computes for a catalog. */
    override fun getItemId(position: Int) = catalogs[position].let { (it.catalogId * 31 + it.customer.hashCode()).toLong() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyDownloadsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_download, parent, false), fragment, callback)

    override fun onBindViewHolder(holder: MyDownloadsViewHolder, position: Int) {
        // The checked state comes from the shared selection on every bind, so a recycled card
        // never keeps an old check.
        holder.card.isChecked = catalogs[position] in ids
        holder.updateSelectionOverlay(holder.card)
        holder.bind(catalogs[position], scope, openCatalogHelper, ids, positions, lifecycleOwner)
    }
}
