package splitinstall;

import android.content.Context;

import javax.inject.Provider;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class InstalledModulesStoreProvider implements Provider<InstalledModulesStore> {
    private final Provider<Context> contextProvider;

    public InstalledModulesStoreProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public InstalledModulesStore get() {
        return new InstalledModulesStore(contextProvider.get());
    }
}
