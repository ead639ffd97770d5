package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * The results of a search, handed to the issue they open so it can show them.
 */
interface SearchResultSet : Serializable {
    fun getSearchResults(): List<SearchResult>

    fun getQuery(): String
}
