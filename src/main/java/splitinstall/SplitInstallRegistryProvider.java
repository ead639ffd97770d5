package splitinstall;

import com.google.android.play.core.internal.g0_2;
import com.google.android.play.core.internal.h0_2;

public final class SplitInstallRegistryProvider implements h0_2 {

    public final SplitInstallModule appModule;

    public SplitInstallRegistryProvider(SplitInstallModule module) {
        this.appModule = module;
    }

    /**
     * Each call asks the module again, and SplitInstallModule creates a new registry every time.
     */
    @Override
    public final Object zza() {
        SplitInstallSessionRegistry registry = appModule.getSessionRegistry();
        g0_2.a(registry);
        return registry;
    }
}
