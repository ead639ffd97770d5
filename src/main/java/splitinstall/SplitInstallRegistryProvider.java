/*
 * Supplies the session registry from the module. It fails through Preconditions.checkNotNull if
 * the module returns null.
 */
package splitinstall;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SplitInstallRegistryProvider implements Provider {

    public final SplitInstallModule appModule;

    public SplitInstallRegistryProvider(SplitInstallModule module) {
        this.appModule = module;
    }

    @Override
    public final Object get() {
        SplitInstallSessionRegistry registry = appModule.getSessionRegistry();
        Preconditions.checkNotNull(registry);
        return registry;
    }
}
