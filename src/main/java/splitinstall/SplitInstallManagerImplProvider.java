package splitinstall;

import com.google.android.play.core.internal.h0_2;

public final class SplitInstallManagerImplProvider implements h0_2 {

    public final h0_2<SplitInstallServiceClient> serviceClientProvider;

    public final h0_2<SplitInstallSessionRegistry> sessionRegistryProvider;

    public final h0_2<InstalledModulesStore> stateStoreProvider;

    public final h0_2<EmulatedModulesStore> emulatedStoreProvider;
    public SplitInstallManagerImplProvider(
            h0_2<SplitInstallServiceClient> serviceClientProvider,
            h0_2<SplitInstallSessionRegistry> sessionRegistryProvider,
            h0_2<InstalledModulesStore> stateStoreProvider,
            h0_2<EmulatedModulesStore> emulatedStoreProvider) {
        this.serviceClientProvider = serviceClientProvider;
        this.sessionRegistryProvider = sessionRegistryProvider;
        this.stateStoreProvider = stateStoreProvider;
        this.emulatedStoreProvider = emulatedStoreProvider;
    }

    /**
     * Every call returns a new SplitInstallManagerImpl. The arguments must follow its constructor
     * order: client, registry, installed store, emulated store.
     */
    @Override
    public final Object zza() {
        return new SplitInstallManagerImpl(
                this.serviceClientProvider.zza(),
                this.sessionRegistryProvider.zza(),
                this.stateStoreProvider.zza(),
                this.emulatedStoreProvider.zza());
    }
}
