/*
 * Maps InfoButtonConfiguration to and from a JSON object with shortcutToTabbarType, icon and extra
 * keys using Moshi. Both strings are optional and share one nullable String adapter. extra goes
 * through a map adapter whose values are whatever Moshi reads for Any. Only the two strings go
 * into the constructor, and extra is set on the built object afterwards.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InfoButtonConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<InfoButtonConfiguration>() {
    private val options: JsonReader.Options = JsonReader.Options.of("shortcutToTabbarType", "icon", "extra")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "shortcutToTabbarType")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    override fun fromJson(reader: JsonReader): InfoButtonConfiguration {
        var shortcutToTabbarType: String? = null
        var icon: String? = null
        var extra: Map<String, Any?>? = null
        reader.beginObject()
        // This becomes nonzero once the extra key is read. A present "extra": null therefore still
        // overwrites the default, while an absent key leaves it alone.
        var _extra_sequence = 0
        while (reader.hasNext()) {
            // Indexes 0 to 2 follow the order of names in options. -1 is any other name, and its
            // value is skipped whole.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> shortcutToTabbarType = this.nullableStringAdapter.fromJson(reader)
                1 -> icon = this.nullableStringAdapter.fromJson(reader)
                2 -> {
                    extra = this.nullableMapOfStringAnyAdapter.fromJson(reader)
                    _extra_sequence = _extra_sequence or -5
                }
            }

        }
        reader.endObject()
        val result = InfoButtonConfiguration(shortcutToTabbarType, icon)
        if (_extra_sequence != 0) {
            result.extra = extra
        }
        return result
    }

    /**
     * Writes all three keys in a fixed order. Passing null throws, so nullable use needs
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, configuration: InfoButtonConfiguration?) {
        if (configuration == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("shortcutToTabbarType")
        this.nullableStringAdapter.toJson(writer, configuration.shortcutToTabbarType)
        writer.name("icon")
        this.nullableStringAdapter.toJson(writer, configuration.icon)
        writer.name("extra")
        this.nullableMapOfStringAnyAdapter.toJson(writer, configuration.extra)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(")
        append("InfoButtonConfiguration")
        append(')')
    }
}
