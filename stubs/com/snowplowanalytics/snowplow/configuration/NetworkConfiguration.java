package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.network.HttpMethod;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class NetworkConfiguration {
    public final String endpoint;
    public final HttpMethod method;

    public NetworkConfiguration(String endpoint, HttpMethod method) {
        this.endpoint = endpoint;
        this.method = method;
    }
}
