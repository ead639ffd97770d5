package testing;

import android.content.Context;

import com.google.android.play.core.internal.h0_2;

import java.io.File;

import splitinstall.InstalledModulesStore;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class FakeSplitInstallManagerProvider implements h0_2<FakeSplitInstallManager> {
    private final h0_2<LocalTestingConfig> configProvider;

    public FakeSplitInstallManagerProvider(h0_2<Context> contextProvider, h0_2<File> folderProvider,
            h0_2<InstalledModulesStore> storeProvider, h0_2<LocalTestingConfig> configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public FakeSplitInstallManager zza() {
        return new FakeSplitInstallManager(configProvider.zza());
    }
}
