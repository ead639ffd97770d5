/*
 * Declares a single accessor that hands out an IntentInstaller.
 */
package splitinstall;

/**
 * 代表一个对象，它能提供一个 IntentInstaller
 */
public interface IntentInstallerProvider {
    IntentInstaller getIntentInstaller();
}
