package dk.velrotor.news_modules.ui;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface NewsTabFragmentInjector {
}
