package com.velrotor.reader.base.model.room;

import java.io.Serializable;

/**
 * Something the audio player can play: its address and the id the playlist keeps it under.
 */
public class AudioItem implements Serializable {
    String url;
    String mediaId;

    public String getUrl() { return url; }
    public String getMediaId() { return mediaId; }
}
