package dk.velrotor.bookmarks;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface BookmarksFragmentInjector {
}
