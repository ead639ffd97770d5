package splitinstall;

import android.content.Context;

import com.google.android.play.core.internal.h0_2;

public final class EmulatedModulesStoreProvider implements h0_2 {
    public final h0_2<Context> contextProvider;

    public EmulatedModulesStoreProvider(h0_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Needs a ContextProvider; each call builds a new store, and all stores share one class-level
     * lock.
     */
    @Override
    public final Object zza() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new EmulatedModulesStore(context);
    }
}
