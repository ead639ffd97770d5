/*
 * load reads the configuration.json asset as UTF-8 text once and keeps the parsed result in a
 * static instance that getInstance returns, null until load has run. The constructor keeps the raw
 * JSONObject, wraps its required tabbars array for lookups by type, and maps the first tab bar
 * with Moshi into TabbarConfiguration. Any read or JSON error during load becomes an
 * IllegalStateException, and the instance is assigned only after construction succeeds.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;

import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration;
import com.velrotor.reader.base.model.json.modules.ModuleConfigurationAdapterFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app configuration, read from the asset configuration.json: the tab bars (the first one is
 * the bottom bar) and the consent texts.
 */
public class AppConfig {
    public static final String ASSET = "configuration.json";
    /**
     * Set only by load.
     */
    private static AppConfig instance;

    private final JSONObject configurationJson;
    private final TabbarConfiguration tabbarConfiguration;
    private final JsonConfiguration jsonConfiguration;

    public static class JsonConfiguration {
        public final JSONArray tabbars;

        JsonConfiguration(JSONArray tabbars) {
            this.tabbars = tabbars;
        }

        /** The tab bar items of a type, from every tab bar. */
        public List<JSONObject> getObjects(String type) {
            List<JSONObject> objects = new ArrayList<>();
            for (int bar = 0; bar < tabbars.length(); bar++) {
                // Bars without a tabbar array are skipped; matches keep bar order, then item
                // order, so two bars with one web item each give both, the first bar's item first.
                JSONArray items = tabbars.optJSONObject(bar).optJSONArray("tabbar");
                for (int item = 0; items != null && item < items.length(); item++) {
                    if (type.equals(items.optJSONObject(item).optString("type"))) {
                        objects.add(items.optJSONObject(item));
                    }
                }
            }
            return objects;
        }
    }

    AppConfig(String json) throws JSONException, IOException {
        configurationJson = new JSONObject(json);
        // getJSONArray throws when tabbars is missing, and getJSONObject(0) below throws when it
        // is empty, so load fails in both cases.
        jsonConfiguration = new JsonConfiguration(configurationJson.getJSONArray("tabbars"));
        Moshi moshi = new Moshi.Builder().add(new ModuleConfigurationAdapterFactory()).build();
        tabbarConfiguration = moshi.adapter(TabbarConfiguration.class)
                .fromJson(jsonConfiguration.tabbars.getJSONObject(0).toString());
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            instance = new AppConfig(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Invalid app configuration", e);
        }
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public TabbarConfiguration getTabbarConfiguration() {
        return tabbarConfiguration;
    }

    public JsonConfiguration getJsonConfiguration() {
        return jsonConfiguration;
    }

    public JSONObject getConfigurationJson() {
        return configurationJson;
    }

    /** The whole configuration as JSON text, indented by the given number of spaces. */
    public String toJson(int indent) {
        try {
            // toString(indent) declares JSONException; the compact form is the fallback.
            return configurationJson.toString(indent);
        } catch (JSONException e) {
            return configurationJson.toString();
        }
    }
}
