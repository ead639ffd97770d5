package splitinstall;

import android.content.Context;

import com.google.android.play.core.internal.g0_2;
import com.google.android.play.core.internal.h0_2;

// 上下文提供者
public final class ContextProvider implements h0_2 {
    public final SplitInstallModule module;

    public ContextProvider(SplitInstallModule module) {
        this.module = module;
    }

    /**
     * Same result as zza() but typed, so callers avoid a cast. Both pass the context through
     * g0_2.a before returning it.
     */
    public final Context getContext() {
        Context context = module.getContext();
        g0_2.a(context);
        return context;
    }

    @Override
    public final Object zza() {
        Context context = module.getContext();
        g0_2.a(context);
        return context;
    }
}
