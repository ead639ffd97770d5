/*
 * Reads and writes ExposeExternalBuyConfiguration through Moshi, where the integer webviewHeight
 * may be left out. fromJson records in a bit mask whether the height arrived. It then either calls
 * the ordinary constructor or makes a cached reflective call to Kotlin's default-arguments
 * constructor. extra is assigned after construction, and only when its key was present. toJson
 * always writes all four keys.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class ExposeExternalBuyConfigurationJsonAdapter(moshi: Moshi) :
        JsonAdapter<ExposeExternalBuyConfiguration>() {
    @Volatile
    private var constructorRef: Constructor<ExposeExternalBuyConfiguration>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("link", "webviewUrl",
            "webviewHeight", "extra")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "link")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "webviewHeight")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    override fun fromJson(reader: JsonReader): ExposeExternalBuyConfiguration {
        // The 0 here is only a placeholder. When the key is absent, this value is passed to the
        // reflective constructor together with a mask whose bit for this parameter is still set.
        var webviewHeight: Int? = 0
        reader.beginObject()
        var link: String? = null
        var webViewUrl: String? = null
        var extra: Map<String, Any?>? = null
        // Bit 2 stays set while webviewHeight should take its constructor default
        var mask0 = -1
        var _extra_sequence = 0
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> link = this.nullableStringAdapter.fromJson(reader)
                1 -> webViewUrl = this.nullableStringAdapter.fromJson(reader)
                2 -> {
                    webviewHeight = this.intAdapter.fromJson(reader)
                    if (webviewHeight == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull("webviewHeight", "webviewHeight",
                                reader)
                    }
                    // Clearing the bit with value 4 marks the height as supplied: -1 and 4.inv()
                    // gives -5.
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    extra = this.nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Any nonzero value means the extra key was present, even when it held JSON
                    // null.
                    _extra_sequence = _extra_sequence or -9
                }
            }

        }
        reader.endObject()
        val result: ExposeExternalBuyConfiguration
        // A mask of -5 means the height was read, so the ordinary constructor is called and the !!
        // cannot fail. Otherwise the bit is still set and the reflective constructor applies the
        // parameter's default.
        if (mask0 == -5) {
            result = ExposeExternalBuyConfiguration(link, webViewUrl, webviewHeight!!)
        } else {
            val localConstructor: Constructor<ExposeExternalBuyConfiguration> = this.constructorRef
                    ?: ExposeExternalBuyConfiguration::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Int::class.java, Int::class.java,
                            com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the looked-up signature: the three values, the mask, and null
            // for the marker parameter.
            result = localConstructor.newInstance(link, webViewUrl, webviewHeight, mask0, null)
        }
        // This assignment runs only if the key appeared, so an absent extra keeps the object's own
        // value.
        if (_extra_sequence != 0) {
            result.extra = extra
        }
        return result
    }

    override fun toJson(writer: JsonWriter, configuration: ExposeExternalBuyConfiguration?) {
        if (configuration == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("link")
        this.nullableStringAdapter.toJson(writer, configuration.link)
        writer.name("webviewUrl")
        this.nullableStringAdapter.toJson(writer, configuration.webviewUrl)
        writer.name("webviewHeight")
        this.intAdapter.toJson(writer, configuration.webviewHeight)
        writer.name("extra")
        this.nullableMapOfStringAnyAdapter.toJson(writer, configuration.extra)
        writer.endObject()
    }

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(")
        append("ExposeExternalBuyConfiguration")
        append(')')
    }
}
