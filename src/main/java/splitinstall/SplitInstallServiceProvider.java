package splitinstall;

import android.content.Context;

import javax.inject.Provider;

public final class SplitInstallServiceProvider implements Provider {
    public final Provider<Context> contextProvider;

    public SplitInstallServiceProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Casts contextProvider to ContextProvider, so any other Provider implementation fails here with
     * ClassCastException.
     */
    @Override
    public final Object get() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new SplitInstallServiceClient(context, context.getPackageName());
    }
}
