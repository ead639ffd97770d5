package widget;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface WidgetFragmentInjector {
}
