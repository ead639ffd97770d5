/*
 * Converts RegionItemConfiguration to and from JSON objects through Moshi, using one delegate
 * adapter per field type that is fetched once from the Moshi instance in the constructor. fromJson
 * walks the object key by key and matches each key against a fixed name table. It collects the
 * values into locals and builds the object only after endObject, so keys may come in any order and
 * unknown keys are skipped. toJson writes every property under the same JSON names. That includes
 * extra, which the reader assigns after construction and only when its key appeared.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RegionItemConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<RegionItemConfiguration>() {
    /**
     * selectName returns the position of the key in this list, so the order here must match the
     * branch numbers in fromJson; for example, "audio" is index 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "image_url",
            "title",
            "titles",
            "webViewUrl",
            "audio",
            "newestIssueMode",
            "backgroundColor",
            "exposeExternalBuy",
            "extra"
    )

    /**
     * The boxed Integer type lets a JSON null come back as Kotlin null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id")

    /**
     * A single instance reads and writes all five nullable string fields of the object.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "imageURL")

    /**
     * Reads the titles array as a list of strings; a JSON null gives a null list.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "listOfTitles")

    private val nullableAudioConfigurationAdapter: JsonAdapter<AudioConfiguration?> = moshi.adapter(AudioConfiguration::class.java,
            emptySet(), "audio")

    private val nullableExposeExternalBuyConfigurationAdapter: JsonAdapter<ExposeExternalBuyConfiguration?> = moshi.adapter(ExposeExternalBuyConfiguration::class.java,
            emptySet(), "exposeExternalBuy")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "extra")

    /**
     * The reader must be positioned at a JSON object, because beginObject throws on any other
     * token.
     */
    override fun fromJson(reader: JsonReader): RegionItemConfiguration {
        reader.beginObject()
        var id: Int? = null
        var imageURL: String? = null
        var webViewUrl: String? = null
        var listOfTitles: List<String>? = null
        var title: String? = null
        var audio: AudioConfiguration? = null
        var newestIssueMode: String? = null
        var backgroundColor: String? = null
        var exposeExternalBuy: ExposeExternalBuyConfiguration? = null
        var extra: Map<String, Any>? = null
        // Tracks whether the extra key was present at all. An absent key leaves the property's own
        // initial value, while an explicit JSON null still overwrites it with null.
        var extra_isSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableIntAdapter.fromJson(reader)
                1 -> imageURL = nullableStringAdapter.fromJson(reader)
                // The value under "title" is stored in the local webViewUrl. The constructor call
                // below passes webViewUrl as title, so the two swaps cancel and the JSON title
                // still ends up in the title property.
                2 -> webViewUrl = nullableStringAdapter.fromJson(reader)
                3 -> listOfTitles = nullableListOfStringAdapter.fromJson(reader)
                // Likewise, the "webViewUrl" value goes into the local title, which is passed
                // below as webViewUrl.
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> audio = nullableAudioConfigurationAdapter.fromJson(reader)
                6 -> newestIssueMode = nullableStringAdapter.fromJson(reader)
                7 -> backgroundColor = nullableStringAdapter.fromJson(reader)
                8 -> exposeExternalBuy = nullableExposeExternalBuyConfigurationAdapter.fromJson(reader)
                9 -> {
                    extra = nullableMapOfStringAnyAdapter.fromJson(reader)
                    extra_isSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field here is nullable, so a missing key just produces null and construction never
        // fails because a key is absent.
        return RegionItemConfiguration(
                id = id,
                imageURL = imageURL,
                title = webViewUrl,
                titles = listOfTitles,
                webViewUrl = title,
                audio = audio,
                newestIssueMode = newestIssueMode,
                backgroundColor = backgroundColor,
                exposeExternalBuy = exposeExternalBuy
        ).apply {
            if (extra_isSet) {
                this.extra = extra
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: RegionItemConfiguration?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output keys are the same names fromJson accepts, so title and webViewUrl are written
        // under their own names despite the swapped locals on the reading side.
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value.id)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.imageURL)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("titles")
        nullableListOfStringAdapter.toJson(writer, value.titles)
        writer.name("webViewUrl")
        nullableStringAdapter.toJson(writer, value.webViewUrl)
        writer.name("audio")
        nullableAudioConfigurationAdapter.toJson(writer, value.audio)
        writer.name("newestIssueMode")
        nullableStringAdapter.toJson(writer, value.newestIssueMode)
        writer.name("backgroundColor")
        nullableStringAdapter.toJson(writer, value.backgroundColor)
        writer.name("exposeExternalBuy")
        nullableExposeExternalBuyConfigurationAdapter.toJson(writer, value.exposeExternalBuy)
        writer.name("extra")
        nullableMapOfStringAnyAdapter.toJson(writer, value.extra)
        writer.endObject()
    }

    override fun toString(): String {
        // Produces the label GeneratedJsonAdapter(RegionItemConfiguration); 45 is only the initial
        // buffer capacity.
        return StringBuilder(45).append("GeneratedJsonAdapter(").append("RegionItemConfiguration").append(')').toString()
    }
}
