/*
 * Real manager. For each install request it decides whether the requested modules and languages
 * are already present. If so, it posts an InstallRequestRunnable to the main thread and returns a
 * task already completed with session id 0. Otherwise it clears those modules from the
 * emulated-uninstall set and asks the service client to install them. Session queries go straight
 * to the service client, and listeners are kept in the session registry.
 */
package splitinstall;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tasks.Task;
import tasks.Tasks;

public final class SplitInstallManagerImpl implements SplitInstallManager {

    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread called
     * startInstall.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final SplitInstallServiceClient serviceClient;

    // SplitInstallSessionRegistry 维护监听器。
    public final SplitInstallSessionRegistry sessionRegistry;

    public final InstalledModulesStore stateStore;

    public final EmulatedModulesStore emulatedStore;

    public SplitInstallManagerImpl(SplitInstallServiceClient serviceClient,
                            SplitInstallSessionRegistry sessionRegistry,
                            InstalledModulesStore stateStore,
                            EmulatedModulesStore emulatedStore) {
        this.serviceClient = serviceClient;
        this.sessionRegistry = sessionRegistry;
        this.stateStore = stateStore;
        this.emulatedStore = emulatedStore;
    }

    public static SplitInstallSessionRegistry getSessionRegistry(SplitInstallManagerImpl manager) {
        return manager.sessionRegistry;
    }

    public static List toLanguageTagList(List languages) {
        return toLanguageTags(languages);
    }

    @Override
    public final Task<Integer> startInstall(SplitInstallRequest request) {
        List<Locale> languages = request.getLanguages();

        Set<String> installedModules = this.stateStore.getInstalledModules();

        // When the store reports null installed modules, the language check is skipped and only
        // the module check below decides.
        if (installedModules != null) {
            // Despite its name, this set holds the requested locales' bare language codes. For
            // example, Locale("fr", "CA") contributes "fr".
            Set<String> installedLanguages = new HashSet<>();
            for (Locale language : languages) {
                installedLanguages.add(language.getLanguage());
            }
            // Requested language codes are checked against the store's installed-module set.
            // Example: installed {base, fr} and languages [de] means "de" is missing, so the
            // request goes to the service.
            if (!installedModules.containsAll(installedLanguages)) {
                // Clearing the flag before requesting means modules being installed are no longer
                // marked to uninstall if emulated.
                emulatedStore.removeEmulatedModules(request.getModuleNames());
                return serviceClient.requestInstall(request.getModuleNames(), toLanguageTags(request.getLanguages()));
            }
        }

        // Fast path: every requested module is known to the store and none is flagged to uninstall
        // if emulated. Example: known {a, b}, request [a], flagged {} completes at once; flagged
        // {a} falls through. An empty module list also passes both tests.
        if (stateStore.getModuleNames().containsAll(request.getModuleNames()) &&
                Collections.disjoint(request.getModuleNames(), emulatedStore.getModulesToUninstallIfEmulated())) {
            // The runnable is queued to the main thread, so it runs after this method has already
            // returned its task.
            mainHandler.post(new InstallRequestRunnable(this, request));
            return Tasks.completed(0);
        }

        emulatedStore.removeEmulatedModules(request.getModuleNames());
        return serviceClient.requestInstall(request.getModuleNames(), toLanguageTags(request.getLanguages()));
    }

    // getSessionStates 和 getSessionState 方法用于查询安装进度或状态。
    @Override
    public final Task<List<SplitInstallSessionStateBase>> getSessionStates() {
        return serviceClient.requestSessionStates();
    }

    @Override
    public final Task<SplitInstallSessionStateBase> getSessionState(int sessionId) {
        return serviceClient.requestSessionState(sessionId);
    }

    /**
     * Both listener methods synchronize on this manager, so register and unregister calls run one
     * at a time.
     */
    @Override
    public final synchronized void unregisterListener(SplitInstallStateUpdatedListener listener) {
        sessionRegistry.unregister(listener);
    }

    @Override
    public final synchronized void registerListener(SplitInstallStateUpdatedListener listener) {
        sessionRegistry.register(listener);
    }

    // 将 Locale 列表转换为语言标签列表
    public static List<String> toLanguageTags(List<Locale> languages) {
        // Sized to the input and kept in the same order. Example: Locale.forLanguageTag("pt-BR")
        // becomes "pt-BR".
        List<String> languageTags = new ArrayList<>(languages.size());
        for (Locale locale : languages) {
            languageTags.add(locale.toLanguageTag());
        }
        return languageTags;
    }
}
