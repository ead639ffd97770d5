package com.velrotor.reader.audio.universe.overview;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface PodcastOverviewActivity_GeneratedInjector {
}
