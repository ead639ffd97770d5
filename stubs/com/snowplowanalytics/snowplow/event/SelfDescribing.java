package com.snowplowanalytics.snowplow.event;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Snowplow Android tracker (not served by any registry): what the app calls of it. */
public class SelfDescribing {
    public final SelfDescribingJson data;
    /** The entities sent with the event. */
    public final List<SelfDescribingJson> entities = new ArrayList<>();

    public SelfDescribing(SelfDescribingJson data) {
        this.data = data;
    }
}
