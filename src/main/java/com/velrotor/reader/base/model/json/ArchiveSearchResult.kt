package com.velrotor.reader.base.model.json

import com.squareup.moshi.JsonClass

/**
 * A page of search hits in the issue archive; maxResults is the number of hits in all, nextOffset
 * the offset of the next page (null on the last).
 */
@JsonClass(generateAdapter = true)
class ArchiveSearchResult(
    val offset: Int,
    val limit: Int,
    val maxSnippets: Int,
    val textSnippetLength: Int,
    val maxResults: Int,
    val nextOffset: Int?,
    val searchResults: List<ArchiveSearchResultItem>
)
