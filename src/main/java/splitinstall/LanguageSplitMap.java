/*
 * Holds a map from module name to an inner map of language key to split name. For a collection of
 * locale strings, it returns, for each module, the split names whose language key appears in that
 * collection.
 */
package splitinstall;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * LanguageSplitMap 的主要职责是：根据请求的语言，找到应该下载的split文件名（通常是文件名）
 */
public final class LanguageSplitMap {
    public final Map<String, Map<String, String>> moduleMap; // Map 的 Key 是模块名

    /**
     * The map is stored as passed, not copied, and args is never read.
     */
    public LanguageSplitMap(Map map, SplitMapArgs args) {
        this.moduleMap = map;
    }

    // 这个方法根据模块名和语言列表，找出所有需要下载的语言拆分文件的文件名
    public final Map<String, Set<String>> getSplitNamesByModule(Collection<String> locales) {
        // Every module in moduleMap gets an entry, even when no language matches. Such a module
        // maps to an empty set rather than being left out.
        Map<String, Set<String>> byModule = new HashMap<>();
        for (String module : moduleMap.keySet()) {
            Set<String> names;
            if (!moduleMap.containsKey(module)) {
                names = Collections.emptySet();
            } else {
                Set splitNames = new HashSet();
                for (Map.Entry<String, String> entry : moduleMap.get(module).entrySet()) {
                    // Matching is exact string containment on the inner map's key. Example: module
                    // "base" with {"fr"->"s_fr", "de"->"s_de"} and locales ["fr"] gives base ->
                    // {"s_fr"}.
                    if (locales.contains(entry.getKey())) { // 匹配语言拆分文件
                        splitNames.add(entry.getValue());
                    }
                }
                // Each per-module set is unmodifiable, but the outer map returned is a plain
                // HashMap.
                names = Collections.unmodifiableSet(splitNames);
            }
            byModule.put(module,names);
        }
        return byModule;
    }

}
