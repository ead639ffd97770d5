/*
 * Converts between a JSON search-response object and ArchiveSearchResult using Moshi's streaming
 * reader and writer. The constructor gets delegate adapters from the Moshi instance: one non-null
 * Int adapter shared by the five required counters, a nullable Int adapter for next_offset, and a
 * list adapter for the result items. fromJson gathers values into locals, then checks them and
 * builds the object. toJson writes the same seven keys back in a fixed order.
 */
package com.velrotor.reader.base.model.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ArchiveSearchResultJsonAdapter(moshi: Moshi) : JsonAdapter<ArchiveSearchResult>() {
    /**
     * selectName returns a name's index in this list, and that index is the case number in
     * fromJson, from offset at 0 to results at 6. Any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("offset", "limit", "max_snippets",
            "text_snippet_length", "max_results", "next_offset", "results")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offset")

    /**
     * Int::class.javaObjectType asks for a boxed Integer adapter, so a JSON null is read as null
     * instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "nextOffset")

    private val listOfArchiveSearchResultItemAdapter: JsonAdapter<List<ArchiveSearchResultItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ArchiveSearchResultItem::class.java), emptySet(),
                    "searchResults")

    /**
     * Keys may come in any order, and a repeated key overwrites its earlier value. A required key
     * holding JSON null fails while it is being read, but a required key that never appears fails
     * with missingProperty only after the object closes. For example, {"offset":0,"limit":null}
     * fails on limit inside the loop, and {"offset":0} fails on limit after it.
     */
    override fun fromJson(reader: JsonReader): ArchiveSearchResult {
        var offset: Int? = null
        var limit: Int? = null
        var maxSnippets: Int? = null
        var textSnippetLength: Int? = null
        var maxResults: Int? = null
        var nextOffset: Int? = null
        var searchResults: List<ArchiveSearchResultItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    offset = this.intAdapter.fromJson(reader)
                    if (offset == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("offset", "offset", reader)
                    }
                }
                1 -> {
                    limit = this.intAdapter.fromJson(reader)
                    if (limit == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("limit", "limit", reader)
                    }
                }
                2 -> {
                    maxSnippets = this.intAdapter.fromJson(reader)
                    if (maxSnippets == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("maxSnippets", "max_snippets", reader)
                    }
                }
                3 -> {
                    textSnippetLength = this.intAdapter.fromJson(reader)
                    if (textSnippetLength == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("textSnippetLength",
                                "text_snippet_length", reader)
                    }
                }
                4 -> {
                    maxResults = this.intAdapter.fromJson(reader)
                    if (maxResults == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("maxResults", "max_results", reader)
                    }
                }
                // next_offset is the one optional value: an explicit null and an absent key both
                // leave nextOffset null.
                5 -> nextOffset = this.nullableIntAdapter.fromJson(reader)
                6 -> {
                    searchResults = this.listOfArchiveSearchResultItemAdapter.fromJson(reader)
                    if (searchResults == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("searchResults", "results", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The checks run in constructor order, so if several keys are missing, only the first one
        // counting from offset is reported.
        if (offset == null) {
            throw com.squareup.moshi.internal.Util.missingProperty("offset", "offset", reader)
        } else {
            val offset__ = offset.toInt()
            if (limit == null) {
                throw com.squareup.moshi.internal.Util.missingProperty("limit", "limit", reader)
            } else {
                val limit__ = limit.toInt()
                if (maxSnippets == null) {
                    throw com.squareup.moshi.internal.Util.missingProperty("maxSnippets", "max_snippets", reader)
                } else {
                    val maxSnippets__ = maxSnippets.toInt()
                    if (textSnippetLength == null) {
                        throw com.squareup.moshi.internal.Util.missingProperty("textSnippetLength",
                                "text_snippet_length", reader)
                    } else {
                        val textSnippetLength__ = textSnippetLength.toInt()
                        if (maxResults == null) {
                            throw com.squareup.moshi.internal.Util.missingProperty("maxResults", "max_results",
                                    reader)
                        } else {
                            val maxResults__ = maxResults.toInt()
                            // searchResults can be null here only if results was absent, because
                            // an explicit null already threw inside the loop.
                            return searchResults?.let {
                                ArchiveSearchResult(offset__, limit__, maxSnippets__,
                                        textSnippetLength__, maxResults__, nextOffset, it)
                            } ?: throw com.squareup.moshi.internal.Util.missingProperty("searchResults", "results",
                                    reader)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null argument throws, so callers that may pass null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, result: ArchiveSearchResult?) {
        if (result == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("offset")
        this.intAdapter.toJson(writer, result.offset)
        writer.name("limit")
        this.intAdapter.toJson(writer, result.limit)
        writer.name("max_snippets")
        this.intAdapter.toJson(writer, result.maxSnippets)
        writer.name("text_snippet_length")
        this.intAdapter.toJson(writer, result.textSnippetLength)
        writer.name("max_results")
        this.intAdapter.toJson(writer, result.maxResults)
        writer.name("next_offset")
        // Whether a null nextOffset is written as next_offset: null or dropped depends on the
        // writer's serializeNulls setting.
        this.nullableIntAdapter.toJson(writer, result.nextOffset)
        writer.name("results")
        this.listOfArchiveSearchResultItemAdapter.toJson(writer, result.searchResults)
        writer.endObject()
    }

    /**
     * The capacity 41 is the exact text length: 21 prefix characters, 19 for the type name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("ArchiveSearchResult")
        append(')')
    }
}
