package dk.velrotor.youtube.tabbar;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface YoutubeFragmentInjector {
}
