/*
 * Lets Moshi decode a ModuleItemConfiguration into the subclass that TYPES maps its moduleId to.
 * Reading first turns the whole JSON object into maps and lists and takes its "moduleId". It then
 * hands that tree to the subclass adapter, or to the next adapter for the base class when the id
 * is missing or unmapped. Writing picks the adapter of the value's runtime class, and TYPES is a
 * static map filled once when the class loads.
 */
package com.velrotor.reader.base.model.json.modules;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads a module configuration as the class its moduleId names; other ids get the base class.
 */
public final class ModuleConfigurationAdapterFactory implements JsonAdapter.Factory {
    static final Map<String, Class<? extends ModuleItemConfiguration>> TYPES = new HashMap<>();

    static {
        TYPES.put("VLModuleWebView", WebviewModuleConfiguration.class);
        TYPES.put("VLModuleYoutube", YoutubeModuleConfiguration.class);
        TYPES.put("VLModuleDFP", DFPModuleConfiguration.class);
        TYPES.put("VLModuleSection", SectionModuleConfiguration.class);
        TYPES.put("VLModuleNewestIssue", NewestIssueModuleConfiguration.class);
        TYPES.put("VLModulePublication", PublicationModuleConfiguration.class);
        TYPES.put("VLModuleArchive", ArchiveModuleConfiguration.class);
        TYPES.put("VLModuleArchiveTeaser", ArchiveTeaserModuleConfiguration.class);
        TYPES.put("VLModuleSearch", SearchModuleConfiguration.class);
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // Only the exact base type is intercepted, so moshi.adapter(cls) for a subclass below gets
        // an ordinary adapter instead of coming back here.
        if (type != ModuleItemConfiguration.class) {
            return null;
        }
        // nextAdapter skips this factory, which keeps the fallback from calling itself.
        JsonAdapter<ModuleItemConfiguration> base = moshi.nextAdapter(this, type, annotations);
        return new JsonAdapter<ModuleItemConfiguration>() {
            @Override
            public ModuleItemConfiguration fromJson(JsonReader reader) throws IOException {
                // The whole value is read up front because "moduleId" may come after other keys.
                Object value = reader.readJsonValue();
                Object moduleId = value instanceof Map ? ((Map<?, ?>) value).get("moduleId") : null;
                Class<? extends ModuleItemConfiguration> cls = TYPES.get(moduleId);
                return cls == null ? base.fromJsonValue(value) : moshi.adapter(cls).fromJsonValue(value);
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void toJson(JsonWriter writer, ModuleItemConfiguration value) throws IOException {
                JsonAdapter adapter = value == null || value.getClass() == ModuleItemConfiguration.class
                        ? base : moshi.adapter(value.getClass());
                adapter.toJson(writer, value);
            }
        };
    }
}
