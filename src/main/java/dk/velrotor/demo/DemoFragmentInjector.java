package dk.velrotor.demo;

/**
 * Marks the component that injects this screen; see de.lorvanix.
 */
public interface DemoFragmentInjector {
}
