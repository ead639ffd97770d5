/*
 * Keeps a set of module names flagged "to uninstall if emulated" in the app's private shared
 * preferences, and lets callers read that set or drop names from it. Reads and writes both lock on
 * the class object, so separate instances built on the same context still take turns. Removal
 * reads the current set, keeps the names not being removed, and writes back only when something
 * was actually dropped. Failures from the preference store are swallowed: a read falls back to an
 * empty set and a failed write is simply lost.
 */
package splitinstall;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class EmulatedModulesStore {
    /**
     * The context is used only to open the preference file on each access. No preferences object
     * is cached.
     */
    public final Context context;

    public EmulatedModulesStore(Context context) {
        this.context = context;
    }

    /**
     * Never returns null. The default covers an absent key, the null check covers a null stored
     * value, and the catch covers any exception from reading, so callers can call contains or
     * iterate directly.
     */
    public final Set<String> getModulesToUninstallIfEmulated() {
        Set<String> emptySet;
        synchronized (EmulatedModulesStore.class) {
            try {
                emptySet = getSharedPreferences().getStringSet("modules_to_uninstall_if_emulated", new HashSet());
                if (emptySet == null) {
                    emptySet = new HashSet<>();
                }
            } catch (Exception unused) {
                emptySet = new HashSet<>();
            }
        }
        return emptySet;
    }

    /**
     * The nested call to getModulesToUninstallIfEmulated takes the same class monitor, which the
     * same thread can re-enter. Example: stored {a, b} with modules [b] writes {a}; modules [c]
     * leaves changed false, so nothing is written.
     */
    public final void removeEmulatedModules(Collection<String> modules) {
        synchronized (EmulatedModulesStore.class) {
            boolean changed = false;
            Iterator<String> it = getModulesToUninstallIfEmulated().iterator();
            HashSet remainingModules = new HashSet();
            while (it.hasNext()) {
                String next = it.next();
                if (modules.contains(next)) {
                    changed = true;
                } else {
                    remainingModules.add(next);
                }
            }
            if (changed) {
                try {
                    // apply() queues the write rather than waiting for it, and any exception here
                    // is ignored, so the stored set stays as it was.
                    getSharedPreferences().edit().putStringSet("modules_to_uninstall_if_emulated", remainingModules).apply();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * The file name and MODE_PRIVATE are fixed, so every instance shares one preference file
     * private to the app.
     */
    public final SharedPreferences getSharedPreferences() {
        return this.context.getSharedPreferences("playcore_split_install_internal", Context.MODE_PRIVATE);
    }
}
