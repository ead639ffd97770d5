/*
 * Supplies the component's SplitInstallManager by returning the router from routerProvider, after
 * a null check. appModule is stored but get never reads it.
 */
package splitinstall;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SplitInstallManagerProvider implements Provider {

    public final SplitInstallModule appModule;

    /**
     * In the component this is a cached provider, so get returns the same router each time.
     */
    public final Provider<SplitInstallRouter> routerProvider;

    public SplitInstallManagerProvider(SplitInstallModule appModule,
                                Provider<SplitInstallRouter> routerProvider) {
        this.appModule = appModule;
        this.routerProvider = routerProvider;
    }

    @Override
    public final Object get() {
        // Returns the router itself as the SplitInstallManager the component exposes; it goes
        // through Preconditions.checkNotNull first.
        SplitInstallRouter router = routerProvider.get();
        Preconditions.checkNotNull(router);
        return router;
    }
}
