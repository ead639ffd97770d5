package splitinstall;

import android.content.Context;

import com.google.android.play.core.internal.h0_2;

public final class SplitInstallServiceProvider implements h0_2 {
    public final h0_2<Context> contextProvider;

    public SplitInstallServiceProvider(h0_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Casts contextProvider to ContextProvider, so any other h0_2 implementation fails here with
     * ClassCastException.
     */
    @Override
    public final Object zza() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new SplitInstallServiceClient(context, context.getPackageName());
    }
}
