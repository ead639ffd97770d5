package splitinstall;

import com.google.android.play.core.internal.g0_2;
import com.google.android.play.core.internal.h0_2;

public final class SplitInstallManagerProvider implements h0_2 {

    public final SplitInstallModule appModule;

    public final h0_2<SplitInstallRouter> routerProvider;

    public SplitInstallManagerProvider(SplitInstallModule appModule,
                                h0_2<SplitInstallRouter> routerProvider) {
        this.appModule = appModule;
        this.routerProvider = routerProvider;
    }

    @Override
    public final Object zza() {
        // Returns the router itself as the SplitInstallManager the component exposes; it goes
        // through g0_2.a first.
        SplitInstallRouter router = routerProvider.zza();
        g0_2.a(router);
        return router;
    }
}
