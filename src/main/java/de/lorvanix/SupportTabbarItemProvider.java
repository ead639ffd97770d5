/*
 * Supplies SupportTabbarItem instances, each with the AppResources given at construction bound in.
 */
package de.lorvanix;

import com.velrotor.reader.base.AppResources;

import inject.InstanceProvider;

public final class SupportTabbarItemProvider implements InstanceProvider<SupportTabbarItem> {
    private final AppResources appResources;

    public SupportTabbarItemProvider(AppResources appResources) {
        this.appResources = appResources;
    }

    @Override
    public SupportTabbarItem get() {
        // Each get builds a new item, so callers never share one.
        SupportTabbarItem instance = newInstance();
        ResourcesBinder.bindResources(instance, appResources);
        return instance;
    }

    /**
     * Returns an item with no resources bound; only get binds them.
     */
    public static SupportTabbarItem newInstance() {
        return new SupportTabbarItem();
    }
}
