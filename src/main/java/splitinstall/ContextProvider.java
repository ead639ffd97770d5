package splitinstall;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

// 上下文提供者
public final class ContextProvider implements Provider {
    public final SplitInstallModule module;

    public ContextProvider(SplitInstallModule module) {
        this.module = module;
    }

    /**
     * Same result as get() but typed, so callers avoid a cast. Both pass the context through
     * Preconditions.checkNotNull before returning it.
     */
    public final Context getContext() {
        Context context = module.getContext();
        Preconditions.checkNotNull(context);
        return context;
    }

    @Override
    public final Object get() {
        Context context = module.getContext();
        Preconditions.checkNotNull(context);
        return context;
    }
}
