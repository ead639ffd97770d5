package dk.velrotor.my_downloads;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface MyDownloadsFragmentInjector {
    void injectMyDownloadsFragment(MyDownloadsFragment fragment);
}
