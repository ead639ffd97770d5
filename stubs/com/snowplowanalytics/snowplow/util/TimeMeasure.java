package com.snowplowanalytics.snowplow.util;

import java.util.concurrent.TimeUnit;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class TimeMeasure {
    public final long value;
    public final TimeUnit unit;

    public TimeMeasure(long value, TimeUnit unit) {
        this.value = value;
        this.unit = unit;
    }
}
