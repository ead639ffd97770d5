/*
 * On each get, builds a new EmulatedModulesStore from the context supplied by the context
 * provider.
 */
package splitinstall;

import android.content.Context;

import javax.inject.Provider;

public final class EmulatedModulesStoreProvider implements Provider {
    public final Provider<Context> contextProvider;

    public EmulatedModulesStoreProvider(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // The cast means contextProvider must be a ContextProvider; any other Provider fails here
        // with ClassCastException.
        Context context = ((ContextProvider) this.contextProvider).getContext();
        return new EmulatedModulesStore(context);
    }
}
