/*
 * Converts PagesItemConfiguration to and from JSON with title, modules and extra keys through
 * Moshi. The module list is handed to whatever adapter the Moshi instance has for
 * List<ModuleItemConfiguration>, so that adapter decides each module's format. fromJson builds the
 * object from title and modules and sets extra afterwards only if its key appeared. toJson writes
 * the three keys back.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration

class PagesItemConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<PagesItemConfiguration>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title", "modules", "extra")

    /**
     * The name pageBarTitle only labels error messages. The JSON key is title, which is read into
     * pageBarTitle and written from configuration.title.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "pageBarTitle")

    private val nullableListOfModuleItemConfigurationAdapter:
            JsonAdapter<List<ModuleItemConfiguration>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ModuleItemConfiguration::class.java), emptySet(), "modules")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    override fun fromJson(reader: JsonReader): PagesItemConfiguration {
        var pageBarTitle: String? = null
        var modules: List<ModuleItemConfiguration>? = null
        var extra: Map<String, Any?>? = null
        reader.beginObject()
        var _extra_sequence = 0
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> pageBarTitle = this.nullableStringAdapter.fromJson(reader)
                // An absent modules key and "modules": null both give null rather than an empty
                // list.
                1 -> modules = this.nullableListOfModuleItemConfigurationAdapter.fromJson(reader)
                2 -> {
                    extra = this.nullableMapOfStringAnyAdapter.fromJson(reader)
                    // The nonzero flag records that extra was present, so the assignment below
                    // runs even when its value is null.
                    _extra_sequence = _extra_sequence or -5
                }
            }

        }
        reader.endObject()
        val result = PagesItemConfiguration(pageBarTitle, modules)
        if (_extra_sequence != 0) {
            result.extra = extra
        }
        return result
    }

    override fun toJson(writer: JsonWriter, configuration: PagesItemConfiguration?) {
        if (configuration == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, configuration.title)
        writer.name("modules")
        this.nullableListOfModuleItemConfigurationAdapter.toJson(writer, configuration.modules)
        writer.name("extra")
        this.nullableMapOfStringAnyAdapter.toJson(writer, configuration.extra)
        writer.endObject()
    }

    /**
     * The capacity 44 is the exact text length: 21 prefix characters, 22 for the type name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(")
        append("PagesItemConfiguration")
        append(')')
    }
}
