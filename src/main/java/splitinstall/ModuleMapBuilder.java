/*
 * Collects language-to-split-name entries grouped by module, then freezes them into a
 * LanguageSplitMap.
 */
package splitinstall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ModuleMapBuilder {
    public final Map<String, Map<String, String>> splitMapping = new HashMap();

    /**
     * The inner map for a module is created on its first entry. Adding the same language again for
     * that module overwrites the earlier split name. Returns this so calls can be chained.
     */
    public final ModuleMapBuilder addEntry(String language, String moduleName, String splitName) {
        if (!this.splitMapping.containsKey(moduleName)) {
            this.splitMapping.put(moduleName, new HashMap());
        }
        this.splitMapping.get(moduleName).put(language, splitName);
        return this;
    }

    /**
     * Copies each inner map into an unmodifiable view, so later addEntry calls cannot change a
     * LanguageSplitMap already built.
     */
    public final LanguageSplitMap build() {
        HashMap moduleMap = new HashMap();
        for (Map.Entry<String, Map<String, String>> entry : this.splitMapping.entrySet()) {
            moduleMap.put(entry.getKey(), Collections.unmodifiableMap(new HashMap(entry.getValue())));
        }
        return new LanguageSplitMap(Collections.unmodifiableMap(moduleMap), null);
    }
}
