package dk.velrotor.live_feed.tabbaritem;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface LiveFeedFragmentInjector {
}
