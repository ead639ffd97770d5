package dk.velrotor.news_modules;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface NewsFragmentInjector {
    void injectNewsTabbarFragment(NewsTabbarFragment fragment);
}
