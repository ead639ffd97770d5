package com.snowplowanalytics.snowplow.network;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public enum HttpMethod { GET, POST }
