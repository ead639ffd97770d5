/*
 * Builds a SplitInstallManagerImpl from four providers. In the component, all four are
 * DoubleCheck-cached, and so is this provider, so the manager is built once and its stores are the
 * same instances the fake manager receives.
 */
package splitinstall;

import javax.inject.Provider;

public final class SplitInstallManagerImplProvider implements Provider {

    /**
     * Each of these four providers is read only inside get, not in the constructor.
     */
    public final Provider<SplitInstallServiceClient> serviceClientProvider;

    public final Provider<SplitInstallSessionRegistry> sessionRegistryProvider;

    public final Provider<InstalledModulesStore> stateStoreProvider;

    public final Provider<EmulatedModulesStore> emulatedStoreProvider;
    public SplitInstallManagerImplProvider(
            Provider<SplitInstallServiceClient> serviceClientProvider,
            Provider<SplitInstallSessionRegistry> sessionRegistryProvider,
            Provider<InstalledModulesStore> stateStoreProvider,
            Provider<EmulatedModulesStore> emulatedStoreProvider) {
        this.serviceClientProvider = serviceClientProvider;
        this.sessionRegistryProvider = sessionRegistryProvider;
        this.stateStoreProvider = stateStoreProvider;
        this.emulatedStoreProvider = emulatedStoreProvider;
    }

    @Override
    public final Object get() {
        // Each get here runs at the moment the manager is built. Building the manager therefore
        // also builds the service client, registry and stores if they do not exist yet. The
        // argument order must match the SplitInstallManagerImpl constructor.
        return new SplitInstallManagerImpl(
                this.serviceClientProvider.get(),
                this.sessionRegistryProvider.get(),
                this.stateStoreProvider.get(),
                this.emulatedStoreProvider.get());
    }
}
