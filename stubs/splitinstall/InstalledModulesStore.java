package splitinstall;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class InstalledModulesStore {
    private final Context context;

    public InstalledModulesStore(Context context) {
        this.context = context;
    }

    private String[] splitNames() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).splitNames;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The languages of the installed language splits; null when the app came as one APK, which has them all. */
    public Set<String> getInstalledModules() {
        String[] splits = splitNames();
        if (splits == null) {
            return null;
        }
        Set<String> languages = new HashSet<>();
        for (String split : splits) {
            if (split.startsWith("config.")) {
                languages.add(split.substring("config.".length()));
            }
        }
        return languages;
    }

    /** The installed feature modules. */
    public Set<String> getModuleNames() {
        Set<String> modules = new HashSet<>();
        String[] splits = splitNames();
        if (splits != null) {
            for (String split : splits) {
                if (!split.startsWith("config.")) {
                    modules.add(split);
                }
            }
        }
        InstalledModulesSupplier supplier = InstalledModulesHolder.getInstance();
        if (supplier != null) {
            modules.addAll(supplier.getInstalledModules());
        }
        return modules;
    }
}
