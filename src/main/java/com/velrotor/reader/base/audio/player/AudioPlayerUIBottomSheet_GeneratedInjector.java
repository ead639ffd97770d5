package com.velrotor.reader.base.audio.player;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface AudioPlayerUIBottomSheet_GeneratedInjector {
}
