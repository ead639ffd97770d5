package com.velrotor.reader.base.model;

import com.velrotor.reader.base.model.room.AudioItem;

/**
 * The narration of an article: read aloud for the given number of seconds.
 */
public class NarratedArticle extends AudioItem {
    String narratedArticleId;
    int duration;

    public String getNarratedArticleId() { return narratedArticleId; }
    public int getDuration() { return duration; }
}
