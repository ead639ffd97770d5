package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.tracker.LogLevel;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class TrackerConfiguration {
    public final String appId;
    public LogLevel logLevel = LogLevel.OFF;

    public TrackerConfiguration(String appId) {
        this.appId = appId;
    }

    public TrackerConfiguration logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
