package de.lorvanix;

import inject.InstanceProvider;

public final class WorkerFactoryProvider implements InstanceProvider {
    /**
     * Returns a new SupportTabbarItem on every call; nothing is cached.
     */
    public static SupportTabbarItem createWorker() {
        return new SupportTabbarItem();
    }
}
