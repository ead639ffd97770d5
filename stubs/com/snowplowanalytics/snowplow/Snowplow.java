package com.snowplowanalytics.snowplow;

import android.content.Context;

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration;
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration;
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration;
import com.snowplowanalytics.snowplow.controller.TrackerController;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public final class Snowplow {
    private Snowplow() {}

    /** A tracker that sends its events to the network configuration's collector. */
    public static TrackerController createTracker(Context context, String namespace, NetworkConfiguration network,
            TrackerConfiguration tracker, SessionConfiguration session) {
        return new TrackerController(namespace, network, tracker);
    }
}
