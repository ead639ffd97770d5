/*
 * Value object listing the module names and locales to install, assembled through Builder. The
 * constructor copies the builder's lists, so Builder calls made after build do not change a
 * request already built. Both keep insertion order and allow duplicates.
 */
package splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 数据类 SplitInstallRequest

public class SplitInstallRequest {

    public final List<String> moduleNames;

    public final List<Locale> languages;

    /**
     * requestArgs is not read. Only the builder's two lists are used.
     */
    public SplitInstallRequest(SplitInstallRequest.Builder builder, RequestArgs requestArgs) {
        this.moduleNames = new ArrayList<>(builder.moduleNames);
        this.languages = new ArrayList<>(builder.languages);
    }

    /**
     * Example: addModuleName("a") twice gives moduleNames [a, a], because duplicates are kept.
     */
    public static class Builder {
        public final List<String> moduleNames = new ArrayList<>();

        public final List<Locale> languages = new ArrayList<>();

        /**
         * args is not read. newBuilder passes null here.
         */
        public Builder(BuilderArgs args) {
        }

        /**
         * Returns the builder's own list, not a copy, so changes made through it show up in later
         * builds.
         */
        public static List getLanguages(Builder builder) {
            return builder.languages;
        }

        public static List getModuleNames(Builder builder) {
            return builder.moduleNames;
        }

        public SplitInstallRequest.Builder addModuleName(String moduleName) {
            moduleNames.add(moduleName);
            return this;
        }

        public SplitInstallRequest.Builder addLanguage(Locale language) {
            languages.add(language);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(this, null);
        }
    }

    public static SplitInstallRequest.Builder newBuilder() {
        return new SplitInstallRequest.Builder(null);
    }

    /**
     * Returns the request's own list directly. The copy happens only once, in the constructor.
     */
    public List<Locale> getLanguages() {
        return languages;
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    @Override
    public String toString() {
        // Example output: SplitInstallRequest{modulesNames=[a],languages=[fr]}.
        return String.format("SplitInstallRequest{modulesNames=%s,languages=%s}", moduleNames, languages);
    }
}
