/*
 * Reads and writes AudioConfiguration as a JSON object with directory, file_name and extra keys
 * through Moshi. The two strings go through a nullable String adapter and extra goes through a map
 * adapter. The constructor takes only directory and fileName, so extra is assigned afterwards and
 * only when its key was seen.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AudioConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<AudioConfiguration>() {
    private val options: JsonReader.Options = JsonReader.Options.of("directory", "file_name", "extra")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "directory")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    override fun fromJson(reader: JsonReader): AudioConfiguration {
        var directory: String? = null
        var fileName: String? = null
        var extra: Map<String, Any?>? = null

        reader.beginObject()
        // This stays 0 until the extra key is read. ORing in the nonzero constant makes it nonzero
        // whatever the map holds, even a JSON null.
        var _extra_sequence = 0
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An absent key and an explicit null both leave the value null, so neither string
                // is required.
                0 -> directory = this.nullableStringAdapter.fromJson(reader)
                1 -> fileName = this.nullableStringAdapter.fromJson(reader)
                2 -> {
                    extra = this.nullableMapOfStringAnyAdapter.fromJson(reader)
                    _extra_sequence = _extra_sequence or -5
                }
            }

        }
        reader.endObject()

        var result = AudioConfiguration(directory, fileName)
        // When the key was absent, skipping the assignment keeps whatever value the class gives
        // extra itself, while "extra": null still overwrites it with null.
        if (_extra_sequence != 0) {
            result.extra = extra
        }
        return result
    }

    override fun toJson(writer: JsonWriter, configuration: AudioConfiguration?) {
        if (configuration == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("directory")
        this.nullableStringAdapter.toJson(writer, configuration.directory)
        writer.name("file_name")
        this.nullableStringAdapter.toJson(writer, configuration.fileName)
        writer.name("extra")
        this.nullableMapOfStringAnyAdapter.toJson(writer, configuration.extra)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(")
        append("AudioConfiguration")
        append(')')
    }
}
