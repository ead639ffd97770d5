/*
 * Declares one method that returns the set of names of installed modules.
 */
package splitinstall;

import java.util.Set;

public interface InstalledModulesSupplier {
    Set<String> getInstalledModules();
}
