package com.snowplowanalytics.snowplow.tracker;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public enum LogLevel { OFF, ERROR, DEBUG, VERBOSE }
