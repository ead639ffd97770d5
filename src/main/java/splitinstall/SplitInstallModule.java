/*
 * Holds the application Context and hands it, or a session registry created from it, to the
 * providers that build the component.
 */
package splitinstall;

import android.content.Context;

// 该类的主要功能是向 SplitInstallComponent 提供实例，
// 如 Context 及 SplitInstallSessionRegistry

public final class SplitInstallModule {
    public final Context context;

    public SplitInstallModule(Context context) {
       this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Each call goes to SplitInstallSessionRegistry.create. The component's DoubleCheck wrapper
     * around the registry provider limits this to one call per component.
     */
    public final SplitInstallSessionRegistry getSessionRegistry() {
       return SplitInstallSessionRegistry.create(context);
    }
}
