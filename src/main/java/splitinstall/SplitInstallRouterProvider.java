/*
 * Creates a SplitInstallRouter whose three dependencies are wrapped in DoubleCheck.lazy. Building
 * the router therefore neither builds a manager nor resolves the testing directory.
 */
package splitinstall;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import java.io.File;

import testing.FakeSplitInstallManager;

public final class SplitInstallRouterProvider implements Provider {

    public final Provider<SplitInstallManagerImpl> managerImplProvider;

    public final Provider<FakeSplitInstallManager> fakeManagerProvider;

    /**
     * Resolving this provider is what reads the manifest metadata. Deferring it here defers that
     * read as well.
     */
    public final Provider<File> localTestingDirProvider;

    public SplitInstallRouterProvider(Provider<SplitInstallManagerImpl> managerImplProvider,
                               Provider<FakeSplitInstallManager> fakeManagerProvider,
                               Provider<File> localTestingDirProvider) {
        this.managerImplProvider = managerImplProvider;
        this.fakeManagerProvider = fakeManagerProvider;
        this.localTestingDirProvider = localTestingDirProvider;
    }

    /**
     * The router calls get() on these only from getDelegate, that is, per request rather than when
     * it is built.
     */
    @Override
    public final Object get() {
        // Each get creates a new router with its own Lazy wrappers. The component caches this
        // provider, so a single router is shared.
        return new SplitInstallRouter(
                DoubleCheck.lazy(managerImplProvider),
                DoubleCheck.lazy(fakeManagerProvider),
                DoubleCheck.lazy(localTestingDirProvider));
    }
}
