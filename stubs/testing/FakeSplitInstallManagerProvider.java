package testing;

import android.content.Context;

import javax.inject.Provider;

import java.io.File;

import splitinstall.InstalledModulesStore;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class FakeSplitInstallManagerProvider implements Provider<FakeSplitInstallManager> {
    private final Provider<LocalTestingConfig> configProvider;

    public FakeSplitInstallManagerProvider(Provider<Context> contextProvider, Provider<File> folderProvider,
            Provider<InstalledModulesStore> storeProvider, Provider<LocalTestingConfig> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public FakeSplitInstallManager get() {
        return new FakeSplitInstallManager(configProvider.get());
    }
}
