/*
 * Converts TabbarConfiguration to and from JSON, where the list of items sits under the required
 * key tabbar. The optional extra map is applied after construction, and only when its key was
 * present. Each list element is decoded by whatever adapter the Moshi instance supplies for
 * TabbarItemConfiguration. Unknown keys are skipped, and toJson writes both keys back.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TabbarConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<TabbarConfiguration>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tabbar", "extra")

    /**
     * A non-null list adapter; a JSON null under tabbar is caught by the explicit check in
     * fromJson.
     */
    private val listOfTabbarItemConfigurationAdapter: JsonAdapter<List<TabbarItemConfiguration>> = moshi.adapter(Types.newParameterizedType(List::class.java, TabbarItemConfiguration::class.java), emptySet(), "tabbarItems")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    override fun fromJson(reader: JsonReader): TabbarConfiguration {
        reader.beginObject()
        var tabbarItems: List<TabbarItemConfiguration>? = null
        var extra: Map<String, Any>? = null
        var extra_isSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A tabbar key holding JSON null throws at once via unexpectedNull, which names
                // the property tabbarItems and the JSON key tabbar.
                0 -> tabbarItems = listOfTabbarItemConfigurationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tabbarItems", "tabbar", reader)
                1 -> {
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
        // If the tabbar key never appeared, tabbarItems is still null and missingProperty throws
        // here after the whole object was read. An empty array is accepted and gives an empty
        // list.
        return TabbarConfiguration(
                items = tabbarItems
                        ?: throw Util.missingProperty("tabbarItems", "tabbar", reader)).apply {
            // An absent extra key keeps the object's own initial extra value, while an explicit
            // JSON null sets it to null.
            if (extra_isSet) {
                this.extra = extra
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: TabbarConfiguration?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tabbar")
        listOfTabbarItemConfigurationAdapter.toJson(writer, value.items)
        writer.name("extra")
        nullableMapOfStringAnyAdapter.toJson(writer, value.extra)
        writer.endObject()
    }

    override fun toString(): String {
        // Produces the label GeneratedJsonAdapter(TabbarConfiguration); 41 is only the initial
        // buffer capacity.
        return StringBuilder(41).append("GeneratedJsonAdapter(").append("TabbarConfiguration").append(')').toString()
    }
}
