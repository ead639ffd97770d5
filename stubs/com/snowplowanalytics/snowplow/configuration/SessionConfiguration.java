package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.util.TimeMeasure;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class SessionConfiguration {
    public final TimeMeasure foregroundTimeout;
    public final TimeMeasure backgroundTimeout;

    public SessionConfiguration(TimeMeasure foregroundTimeout, TimeMeasure backgroundTimeout) {
        this.foregroundTimeout = foregroundTimeout;
        this.backgroundTimeout = backgroundTimeout;
    }
}
