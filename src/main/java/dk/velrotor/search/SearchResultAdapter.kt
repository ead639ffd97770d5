/*
 * Lists archive search results with title, first snippet and date. Pages passed to setResults
 * accumulate until an empty list clears them. A click reports every stored result from the same
 * customer and catalog to the listener.
 */
package dk.velrotor.search

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.SearchResult
import com.velrotor.reader.base.model.json.ArchiveSearchResultItem
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal class SearchResultAdapter(
    private val interaction: SearchResultListener?
) :
    RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

    interface SearchResultListener {
        fun onSelectionChanged(results: List<SearchResult>)
        fun onResultsCleared()
    }

    /**
     * Holds every page received since the last clear, in arrival order.
     */
    private var searchResults: MutableList<ArchiveSearchResultItem> = mutableListOf()

    inner class SearchResultViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? = view.findViewById<View>(R.id.search_result_title) as? TextView
        val snippetView: TextView? = view.findViewById<View>(R.id.search_result_snippet) as? TextView
        val dateView: TextView? = view.findViewById<View>(R.id.search_result_date) as? TextView

        val clickTarget: View? = view.findViewById<View>(R.id.search_result_item)
    }


    private fun onResultClicked(searchResult: ArchiveSearchResultItem, view: View) {
        // The matching list includes the clicked result itself, so it always has at least one
        // entry.
        val list = searchResults.filter { it.customer == searchResult.customer && it.catalogId == searchResult.catalogId }

        interaction?.onSelectionChanged(
            list
        )

    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val searchResultItem = searchResults[position]

        holder.titleView?.text = searchResultItem.title

        // Only the first snippet is shown, rendered from HTML. An empty string clears the text
        // left by a recycled row.
        val snippet = searchResultItem.snippets.firstOrNull()
        if (snippet != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.snippetView?.text = Html.fromHtml(snippet, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.snippetView?.text = Html.fromHtml(snippet)
            }
        } else {
            holder.snippetView?.text = ""
        }

        // item.date must begin in year-month-day form, or parse throws ParseException.
        val date = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        ).parse(searchResultItem.date)

        // The display pattern comes from a string resource, so each locale's resources can format
        // the date differently.
        val dateFormat: DateFormat = SimpleDateFormat(
            ContextHolder.getInstance().appResources.getString(R.string.search_result_date_format),
            Locale.getDefault()
        )
        holder.dateView?.text = dateFormat.format(date)

        // Each bind sets a new listener, so a recycled row reports its current item.
        holder.clickTarget?.setOnClickListener {
            onResultClicked(
                searchResultItem,
                it
            )
        }
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        return SearchResultViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_search_result,
                    parent,
                    false
                )
        )
    }

    /**
     * An empty list clears all results and tells the listener. Any other list is appended to the
     * results already stored, so replacing them needs an empty call first.
     */
    fun setResults(newResults: List<ArchiveSearchResultItem>) {
        if (newResults.isEmpty()) {
            searchResults.clear()
            interaction?.onResultsCleared()
        } else {
            searchResults = (searchResults + newResults) as MutableList<ArchiveSearchResultItem>
        }
        // Every row is rebound in both cases.
        notifyDataSetChanged()
    }
}
