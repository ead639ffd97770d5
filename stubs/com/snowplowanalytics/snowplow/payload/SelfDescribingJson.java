package com.snowplowanalytics.snowplow.payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class SelfDescribingJson {
    private final String schema;
    private final Object data;

    public SelfDescribingJson(String schema) {
        this(schema, null);
    }

    public SelfDescribingJson(String schema, Object data) {
        this.schema = schema;
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("schema", schema);
        return data instanceof Map ? json.put("data", new JSONObject((Map<?, ?>) data)) : json.put("data", data);
    }
}
