/*
 * Contract through which a component injects an ApplicationFunke instance.
 */
package de.lorvanix;

public interface ApplicationFunkeInjector {
    void inject(ApplicationFunke aInjectee);
}
