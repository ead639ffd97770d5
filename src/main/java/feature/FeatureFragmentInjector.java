package feature;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface FeatureFragmentInjector {
}
