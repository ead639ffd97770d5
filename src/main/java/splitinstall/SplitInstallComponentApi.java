/*
 * Exposes the component's single entry point, which hands out the SplitInstallManager.
 */
package splitinstall;

public interface SplitInstallComponentApi {
    SplitInstallManager getSplitInstallManager();
}
