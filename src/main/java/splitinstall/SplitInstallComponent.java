package splitinstall;

import android.content.Context;

import com.google.android.play.core.internal.f0_2;
import com.google.android.play.core.internal.h0_2;

import java.io.File;

import testing.FakeSplitInstallManager;
import testing.FakeSplitInstallManagerProvider;
import testing.LocalTestingConfig;

/**
 * Builds the whole provider graph once per instance.
 */
public final class SplitInstallComponent implements SplitInstallComponentApi {
    public final SplitInstallComponent self = this;
    public final h0_2<Context> contextProvider;
    public final h0_2<SplitInstallServiceClient> serviceClientProvider;
    public final h0_2<SplitInstallSessionRegistry> sessionRegistryProvider;
    public final h0_2<InstalledModulesStore> installedModulesStoreProvider;
    public final h0_2<EmulatedModulesStore> emulatedModulesStoreProvider;
    public final h0_2<SplitInstallManagerImpl> managerImplProvider;
    public final h0_2<File> localTestingDirProvider;
    public final h0_2<LocalTestingConfig> localTestingConfigProvider;
    public final h0_2<FakeSplitInstallManager> fakeManagerProvider;
    public final h0_2<SplitInstallRouter> routerProvider;
    public final h0_2<SplitInstallManager> managerRouterProvider;

    /**
     * Each line may only use providers assigned above it, because Java rejects reading a blank
     * final before it is assigned. The order here is therefore the dependency order. args is not
     * read.
     */
    public SplitInstallComponent(SplitInstallModule splitInstallModule, ComponentArgs args) {
        contextProvider = new ContextProvider(splitInstallModule);
        serviceClientProvider = f0_2.b(new SplitInstallServiceProvider(contextProvider));
        sessionRegistryProvider = f0_2.b(new SplitInstallRegistryProvider(splitInstallModule));
        installedModulesStoreProvider = f0_2.b(new InstalledModulesStoreProvider(contextProvider));
        emulatedModulesStoreProvider = f0_2.b(new EmulatedModulesStoreProvider(contextProvider));
        managerImplProvider = f0_2.b(new SplitInstallManagerImplProvider(serviceClientProvider, sessionRegistryProvider, installedModulesStoreProvider, emulatedModulesStoreProvider));
        localTestingDirProvider = f0_2.b(new LocalTestingDirProvider(contextProvider));
        // Unlike the lines around it, this provider is not passed through f0_2.b.
        localTestingConfigProvider = new SplitInstallFileProvider(localTestingDirProvider);
        fakeManagerProvider = f0_2.b(new FakeSplitInstallManagerProvider(contextProvider, localTestingDirProvider, installedModulesStoreProvider, localTestingConfigProvider));
        // The router receives the real manager, the fake manager and the local-testing directory,
        // and picks between them on each call.
        routerProvider = f0_2.b(new SplitInstallRouterProvider(managerImplProvider, fakeManagerProvider, localTestingDirProvider));
        managerRouterProvider = f0_2.b(new SplitInstallManagerProvider(splitInstallModule, routerProvider));
    }

    @Override
    public final SplitInstallManager getSplitInstallManager() {
        // Returns what managerRouterProvider yields, which is the SplitInstallRouter.
        return this.managerRouterProvider.zza();
    }
}
