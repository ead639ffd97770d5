package de.lorvanix;

import com.velrotor.reader.base.AppResources;

import inject.InstanceProvider;

public final class WorkerFactoryProvider implements InstanceProvider {
    private final AppResources appResources;

    public WorkerFactoryProvider(AppResources appResources) {
        this.appResources = appResources;
    }

    @Override
    public SupportTabbarItem get() {
        SupportTabbarItem instance = createWorker();
        ResourcesBinder.bindResources(instance, appResources);
        return instance;
    }

    /**
     * Returns a new SupportTabbarItem on every call; nothing is cached.
     */
    public static SupportTabbarItem createWorker() {
        return new SupportTabbarItem();
    }
}
