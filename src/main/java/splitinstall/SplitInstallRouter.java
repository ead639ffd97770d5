/*
 * Implements SplitInstallManager by forwarding each call to a manager chosen at that call. It uses
 * the fake manager when the local testing directory resolves to a non-null File, and the real
 * manager otherwise. The managers are held as Lazy, so a manager is built only when a call first
 * selects it.
 */
package splitinstall;

import dagger.Lazy;

import java.io.File;
import java.util.List;

import tasks.Task;
import testing.FakeSplitInstallManager;

public final class SplitInstallRouter implements SplitInstallManager {

    public final Lazy<SplitInstallManagerImpl> managerImplProvider;

    public final Lazy<FakeSplitInstallManager> fakeManagerProvider;

    public final Lazy<File> localTestingDirProvider;

    public SplitInstallRouter(Lazy<SplitInstallManagerImpl> managerImplProvider, Lazy<FakeSplitInstallManager> fakeManagerProvider, Lazy<File> localTestingDirProvider) {
        this.managerImplProvider = managerImplProvider;
        this.fakeManagerProvider = fakeManagerProvider;
        this.localTestingDirProvider = localTestingDirProvider;
    }

    /**
     * The check runs on every call. Register and unregister therefore reach the same manager only
     * while the directory lookup keeps giving the same answer.
     */
    public final SplitInstallManager getDelegate() {
        return localTestingDirProvider.get() == null
                ? managerImplProvider.get()
                : fakeManagerProvider.get(); // Local Test
    }

    @Override
    public final Task<Integer> startInstall(SplitInstallRequest request) {
        return getDelegate().startInstall(request);
    }

    @Override
    public final Task<List<SplitInstallSessionStateBase>> getSessionStates() {
        return getDelegate().getSessionStates();
    }

    @Override
    public final Task<SplitInstallSessionStateBase> getSessionState(int id) {
        return getDelegate().getSessionState(id);
    }

    /**
     * The listener goes to whichever manager getDelegate selects. Unregistering must reach that
     * same manager to remove it.
     */
    @Override
    public final void registerListener(SplitInstallStateUpdatedListener listener) {
        getDelegate().registerListener(listener);
    }

    @Override
    public final void unregisterListener(SplitInstallStateUpdatedListener listener) {
        getDelegate().unregisterListener(listener);
    }
}
