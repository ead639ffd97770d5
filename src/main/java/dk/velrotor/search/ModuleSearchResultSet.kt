/*
 * Wraps a query and its results as a SearchResultSet, returning both exactly as given.
 */
package dk.velrotor.search

import com.velrotor.reader.base.model.SearchResult
import com.velrotor.reader.base.model.SearchResultSet

class ModuleSearchResultSet(
    private val searchQuery: String,
    private val results: List<SearchResult>
) : SearchResultSet {
    override fun getSearchResults(): List<SearchResult> {
        return results
    }

    override fun getQuery(): String {
        return searchQuery
    }
}
