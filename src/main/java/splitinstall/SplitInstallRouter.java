package splitinstall;

import com.google.android.play.core.internal.d0_2;

import java.io.File;
import java.util.List;

import tasks.Task;
import testing.FakeSplitInstallManager;

public final class SplitInstallRouter implements SplitInstallManager {

    public final d0_2<SplitInstallManagerImpl> managerImplProvider;

    public final d0_2<FakeSplitInstallManager> fakeManagerProvider;

    public final d0_2<File> localTestingDirProvider;

    public SplitInstallRouter(d0_2<SplitInstallManagerImpl> managerImplProvider, d0_2<FakeSplitInstallManager> fakeManagerProvider, d0_2<File> localTestingDirProvider) {
        this.managerImplProvider = managerImplProvider;
        this.fakeManagerProvider = fakeManagerProvider;
        this.localTestingDirProvider = localTestingDirProvider;
    }

    /**
     * Evaluated on every call, so the choice follows the current localTestingDirProvider value; a
     * non-null directory selects the fake manager.
     */
    public final SplitInstallManager getDelegate() {
        return localTestingDirProvider.zza() == null
                ? managerImplProvider.zza()
                : fakeManagerProvider.zza(); // Local Test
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
     * Register and unregister each pick the delegate anew, so a listener is removed only from the
     * manager chosen at that moment.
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
