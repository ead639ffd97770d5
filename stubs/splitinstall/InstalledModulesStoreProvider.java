package splitinstall;

import android.content.Context;

import com.google.android.play.core.internal.h0_2;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class InstalledModulesStoreProvider implements h0_2<InstalledModulesStore> {
    private final h0_2<Context> contextProvider;

    public InstalledModulesStoreProvider(h0_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public InstalledModulesStore zza() {
        return new InstalledModulesStore(contextProvider.zza());
    }
}
