/*
 * Holds one process-wide InstalledModulesSupplier in an AtomicReference that starts as null.
 * getInstance returns whatever is currently set.
 */
package splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public final class InstalledModulesHolder {
    public static final AtomicReference<InstalledModulesSupplier> instance = new AtomicReference<>(null);

    public static InstalledModulesSupplier getInstance() {
        return instance.get();
    }
}
