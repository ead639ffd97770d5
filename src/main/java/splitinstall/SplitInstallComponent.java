/*
 * Wires the object graph behind the public SplitInstallManager. The constructor builds one
 * provider per dependency, in dependency order, because each provider's constructor takes
 * providers created before it. Most are wrapped in DoubleCheck.provider, so each object is created
 * once on first get and then reused. getSplitInstallManager returns the router, which at each call
 * forwards either to the real manager or to the fake one, depending on whether a local testing
 * directory resolves.
 */
package splitinstall;

import android.content.Context;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import java.io.File;

import testing.FakeSplitInstallManager;
import testing.FakeSplitInstallManagerProvider;
import testing.LocalTestingConfig;

public final class SplitInstallComponent implements SplitInstallComponentApi {
    public final SplitInstallComponent self = this;
    public final Provider<Context> contextProvider;
    public final Provider<SplitInstallServiceClient> serviceClientProvider;
    public final Provider<SplitInstallSessionRegistry> sessionRegistryProvider;
    public final Provider<InstalledModulesStore> installedModulesStoreProvider;
    public final Provider<EmulatedModulesStore> emulatedModulesStoreProvider;
    public final Provider<SplitInstallManagerImpl> managerImplProvider;
    public final Provider<File> localTestingDirProvider;
    public final Provider<LocalTestingConfig> localTestingConfigProvider;
    public final Provider<FakeSplitInstallManager> fakeManagerProvider;
    public final Provider<SplitInstallRouter> routerProvider;
    public final Provider<SplitInstallManager> managerRouterProvider;

    /**
     * args is not read. Every object in the graph gets its context from splitInstallModule.
     */
    public SplitInstallComponent(SplitInstallModule splitInstallModule, ComponentArgs args) {
        // Built first and left unwrapped: each get returns the module's context after a null
        // check.
        contextProvider = new ContextProvider(splitInstallModule);
        serviceClientProvider = DoubleCheck.provider(new SplitInstallServiceProvider(contextProvider));
        sessionRegistryProvider = DoubleCheck.provider(new SplitInstallRegistryProvider(splitInstallModule));
        installedModulesStoreProvider = DoubleCheck.provider(new InstalledModulesStoreProvider(contextProvider));
        emulatedModulesStoreProvider = DoubleCheck.provider(new EmulatedModulesStoreProvider(contextProvider));
        // Receives the same cached store providers the fake manager gets below. The real manager
        // and the fake manager therefore share one InstalledModulesStore instance.
        managerImplProvider = DoubleCheck.provider(new SplitInstallManagerImplProvider(serviceClientProvider, sessionRegistryProvider, installedModulesStoreProvider, emulatedModulesStoreProvider));
        // Cached, so the manifest metadata is read at most once, when the directory is first
        // requested.
        localTestingDirProvider = DoubleCheck.provider(new LocalTestingDirProvider(contextProvider));
        // Unlike the lines around it, this provider is not passed through DoubleCheck.provider.
        localTestingConfigProvider = new SplitInstallFileProvider(localTestingDirProvider);
        // Depends on localTestingConfigProvider, which is not cached. The config file is parsed
        // again on each get of that provider, but this wrapper limits that to the single time the
        // fake manager is built.
        fakeManagerProvider = DoubleCheck.provider(new FakeSplitInstallManagerProvider(contextProvider, localTestingDirProvider, installedModulesStoreProvider, localTestingConfigProvider));
        // The router receives providers rather than instances, so neither manager is built until a
        // call through the router needs it.
        routerProvider = DoubleCheck.provider(new SplitInstallRouterProvider(managerImplProvider, fakeManagerProvider, localTestingDirProvider));
        managerRouterProvider = DoubleCheck.provider(new SplitInstallManagerProvider(splitInstallModule, routerProvider));
    }

    @Override
    public final SplitInstallManager getSplitInstallManager() {
        // Returns the same router on every call, because managerRouterProvider caches it.
        return this.managerRouterProvider.get();
    }
}
