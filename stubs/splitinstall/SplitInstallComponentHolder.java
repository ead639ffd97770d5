package splitinstall;

import android.content.Context;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class SplitInstallComponentHolder {
    private static SplitInstallComponentApi component;

    private SplitInstallComponentHolder() {}

    public static synchronized SplitInstallComponentApi get(Context context) {
        if (component == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            component = new SplitInstallComponentBuilder(null).setAppModule(new SplitInstallModule(app)).build();
        }
        return component;
    }
}
