package com.velrotor.reader.base.model.room

/**
 * An episode of a podcast, as its end is tracked.
 */
class PodcastEpisode(val title: String?, val author: String?)
