package testing;

import java.util.Map;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class LocalTestingConfig {
    public final int defaultErrorCode;
    public final Map<String, Integer> splitInstallErrorCodes;

    public LocalTestingConfig(int defaultErrorCode, Map<String, Integer> splitInstallErrorCodes) {
        this.defaultErrorCode = defaultErrorCode;
        this.splitInstallErrorCodes = splitInstallErrorCodes;
    }
}
