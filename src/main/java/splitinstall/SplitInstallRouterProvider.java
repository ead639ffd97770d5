package splitinstall;

import com.google.android.play.core.internal.f0_2;
import com.google.android.play.core.internal.h0_2;

import java.io.File;

import testing.FakeSplitInstallManager;

public final class SplitInstallRouterProvider implements h0_2 {

    public final h0_2<SplitInstallManagerImpl> managerImplProvider;

    public final h0_2<FakeSplitInstallManager> fakeManagerProvider;

    public final h0_2<File> localTestingDirProvider;

    public SplitInstallRouterProvider(h0_2<SplitInstallManagerImpl> managerImplProvider,
                               h0_2<FakeSplitInstallManager> fakeManagerProvider,
                               h0_2<File> localTestingDirProvider) {
        this.managerImplProvider = managerImplProvider;
        this.fakeManagerProvider = fakeManagerProvider;
        this.localTestingDirProvider = localTestingDirProvider;
    }

    /**
     * The router calls zza() on these only from getDelegate, that is, per request rather than when
     * it is built.
     */
    @Override
    public final Object zza() {
        return new SplitInstallRouter(
                f0_2.a(managerImplProvider),
                f0_2.a(fakeManagerProvider),
                f0_2.a(localTestingDirProvider));
    }
}
