/*
 * Converts TabbarItemConfiguration to and from JSON, mapping keys such as tabbar_icon and
 * tabbar_id onto properties and handing nested pages, regions, modules and info button values to
 * Moshi adapters for those types. fromJson collects values into locals, requires type, and records
 * in a bit mask whether show_in_menu was supplied. When it was supplied, the constructor is called
 * directly. Otherwise a cached reflective handle to Kotlin's synthetic defaults constructor builds
 * the object, so the class's own default for show_in_menu applies. extra is set afterwards only if
 * its key appeared, and toJson writes every property back under the same keys.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker

class TabbarItemConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<TabbarItemConfiguration>() {
    /**
     * The positions here are the numbers matched in fromJson; for example, tabbar_id, url and
     * tabbar_title are indices 6, 7 and 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "pages",
            "regions",
            "modules",
            "infoButton",
            "tabbar_icon",
            "tabbar_id",
            "url",
            "tabbar_title",
            "show_in_menu",
            "extra")

    /**
     * A non-null string adapter for type; a JSON null for this key is turned into an error in
     * fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    private val nullableListOfPagesItemConfigurationAdapter: JsonAdapter<List<PagesItemConfiguration>?> = moshi.adapter(Types.newParameterizedType(List::class.java, PagesItemConfiguration::class.java), emptySet(), "pages")

    /**
     * The regions array decodes into a list of RegionItemConfiguration, each element read by the
     * Moshi adapter for that type.
     */
    private val nullableListOfRegionItemConfigurationAdapter: JsonAdapter<List<RegionItemConfiguration>?> = moshi.adapter(Types.newParameterizedType(List::class.java, RegionItemConfiguration::class.java), emptySet(), "region")

    private val nullableListOfModuleItemConfigurationAdapter: JsonAdapter<List<ModuleItemConfiguration>?> = moshi.adapter(Types.newParameterizedType(List::class.java, ModuleItemConfiguration::class.java), emptySet(), "modules")

    private val nullableInfoButtonConfigurationAdapter: JsonAdapter<InfoButtonConfiguration?> = moshi.adapter(InfoButtonConfiguration::class.java, emptySet(), "infoButton")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "tabbarIcon")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "tabbarId")

    /**
     * Uses the primitive boolean type, so true or false always yields a non-null value, and the
     * explicit check in fromJson handles a JSON null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "show_in_menu")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<TabbarItemConfiguration>? = null

    override fun fromJson(reader: JsonReader): TabbarItemConfiguration {
        reader.beginObject()
        // All 32 bits start set, which asks the synthetic constructor to default every defaultable
        // parameter. Only bit 9, for show_in_menu at parameter index 9, is ever cleared.
        var mask1 = 0xffffffff.toInt()
        var type: String? = null
        var pages: List<PagesItemConfiguration>? = null
        var region: List<RegionItemConfiguration>? = null
        var modules: List<ModuleItemConfiguration>? = null
        var infoButtonConfiguration: InfoButtonConfiguration? = null
        var tabbarIcon: String? = null
        var tabbarId: Int? = null
        // This false is only a placeholder. When the key is absent, bit 9 stays set and the
        // synthetic constructor ignores the passed value and uses the class default instead.
        var show_in_menu: Boolean? = false
        var tabbarTitle: String? = null
        var url: String? = null
        var extra: Map<String, Any>? = null
        var extra_isSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // type is required and non-null, so a JSON null fails here with unexpectedNull
                    // rather than later.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                            reader)
                }
                1 -> pages = nullableListOfPagesItemConfigurationAdapter.fromJson(reader)
                // The JSON key regions fills the local region, which is passed to the
                // constructor's regions parameter.
                2 -> region = nullableListOfRegionItemConfigurationAdapter.fromJson(reader)
                3 -> modules = nullableListOfModuleItemConfigurationAdapter.fromJson(reader)
                4 -> infoButtonConfiguration = nullableInfoButtonConfigurationAdapter.fromJson(
                        reader)
                5 -> tabbarIcon = nullableStringAdapter.fromJson(reader)
                6 -> tabbarId = nullableIntAdapter.fromJson(reader)
                7 -> url = nullableStringAdapter.fromJson(reader)
                8 -> tabbarTitle = nullableStringAdapter.fromJson(reader)
                9 -> {
                    show_in_menu = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "show_in_menu", "show_in_menu", reader)
                    // Clear the default bit of parameter 9 (show_in_menu)
                    mask1 = mask1 and (1 shl 9).inv()
                }
                10 -> {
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
        // No other branch touches mask1, so equality holds exactly when show_in_menu was read;
        // that also means show_in_menu is non-null on this path. A JSON object without
        // show_in_menu keeps mask1 at 0xffffffff and takes the reflective branch.
        val _result = if (mask1 == 0xfffffdff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            TabbarItemConfiguration(type = type ?: throw Util.missingProperty("type", "type", reader),
                    pages = pages,
                    regions = region,
                    modules = modules,
                    infoButton = infoButtonConfiguration,
                    tabbarIcon = tabbarIcon,
                    tabbarId = tabbarId,
                    url = url,
                    tabbarTitle = tabbarTitle,
                    show_in_menu = show_in_menu!!)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TabbarItemConfiguration> =
                    constructorRef ?: TabbarItemConfiguration::class.java.getDeclaredConstructor(
                            String::class.java,
                            List::class.java,
                            List::class.java,
                            List::class.java,
                            InfoButtonConfiguration::class.java,
                            String::class.java,
                            Int::class.javaObjectType,
                            String::class.java,
                            String::class.java,
                            Boolean::class.javaPrimitiveType,
                            Integer.TYPE,
                            DefaultConstructorMarker::class.java).also {
                                // Stores the found constructor so later calls skip
                                // getDeclaredConstructor. Its parameter list is the ten
                                // constructor parameters followed by the int mask and the
                                // DefaultConstructorMarker that Kotlin adds to the synthetic
                                // constructor.
                                this.constructorRef = it }
            // The arguments follow the constructor order, with mask1 selecting which parameters
            // take defaults and null for the marker. A missing type throws missingProperty before
            // the object is built, and exceptions raised inside the constructor arrive wrapped in
            // InvocationTargetException.
            localConstructor.newInstance(type
                    ?: throw Util.missingProperty("type", "type", reader),
                    pages,
                    region,
                    modules,
                    infoButtonConfiguration,
                    tabbarIcon,
                    tabbarId,
                    url,
                    tabbarTitle,
                    show_in_menu,
                    mask1,
                    null)
        }.apply {
            // Runs on whichever branch built the object, so extra is handled the same way on both.
            // An absent key keeps the object's own extra value.
            if (extra_isSet) {
                this.extra = extra
            }
        }
        return _result
    }

    override fun toJson(writer: JsonWriter, value: TabbarItemConfiguration?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including show_in_menu as a plain boolean, so the mask logic
        // only matters when reading.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("pages")
        nullableListOfPagesItemConfigurationAdapter.toJson(writer, value.pages)
        writer.name("regions")
        nullableListOfRegionItemConfigurationAdapter.toJson(writer, value.regions)
        writer.name("modules")
        nullableListOfModuleItemConfigurationAdapter.toJson(writer, value.modules)
        writer.name("infoButton")
        nullableInfoButtonConfigurationAdapter.toJson(writer, value.infoButton)
        writer.name("tabbar_icon")
        nullableStringAdapter.toJson(writer, value.tabbarIcon)
        writer.name("tabbar_id")
        nullableIntAdapter.toJson(writer, value.tabbarId)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("tabbar_title")
        nullableStringAdapter.toJson(writer, value.tabbarTitle)
        writer.name("show_in_menu")
        booleanAdapter.toJson(writer, value.show_in_menu)
        writer.name("extra")
        nullableMapOfStringAnyAdapter.toJson(writer, value.extra)
        writer.endObject()
    }

    override fun toString(): String {
        // Produces the label GeneratedJsonAdapter(TabbarItemConfiguration); 45 is only the initial
        // buffer capacity.
        return StringBuilder(45).append("GeneratedJsonAdapter(").append("TabbarItemConfiguration").append(')').toString()
    }
}
