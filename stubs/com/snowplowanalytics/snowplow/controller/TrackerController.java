/*
 * Unlike the real tracker, which stores events, batches them in the Snowplow tracker protocol and
 * retries failures, each event here is sent alone as one request with a plain JSON body, and a
 * failed send is only logged.
 */
package com.snowplowanalytics.snowplow.controller;

import android.util.Log;

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.event.SelfDescribing;
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.tracker.LogLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class TrackerController {
    private final String namespace;
    private final NetworkConfiguration network;
    private final TrackerConfiguration tracker;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public TrackerController(String namespace, NetworkConfiguration network, TrackerConfiguration tracker) {
        this.namespace = namespace;
        this.network = network;
        this.tracker = tracker;
    }

    /** Sends the event with its entities to the collector, in the background, in the order tracked. */
    public void track(SelfDescribing event) {
        try {
            JSONArray entities = new JSONArray();
            for (SelfDescribingJson entity : event.entities) {
                entities.put(entity.toJson());
            }
            byte[] body = new JSONObject().put("namespace", namespace).put("appId", tracker.appId)
                    .put("event", event.data.toJson()).put("entities", entities).toString().getBytes(StandardCharsets.UTF_8);
            if (tracker.logLevel == LogLevel.VERBOSE) {
                Log.v("Snowplow", new String(body, StandardCharsets.UTF_8));
            }
            sender.execute(() -> post(body));
        } catch (JSONException e) {
            Log.e("Snowplow", "Event not sent", e);
        }
    }

    private void post(byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(network.endpoint).openConnection();
            connection.setRequestMethod(network.method.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            Log.e("Snowplow", "Collector unreachable", e);
        }
    }
}
