/*
 * Imitates Play Core's FakeSplitInstallManager for local testing but installs nothing. Unlike the
 * library, which installs split APKs from the local-testing folder, it only posts status updates
 * for the registry's listeners on the main looper and keeps the last state of each session.
 */
package testing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import splitinstall.SplitInstallManager;
import splitinstall.SplitInstallRequest;
import splitinstall.SplitInstallSessionRegistry;
import splitinstall.SplitInstallSessionState;
import splitinstall.SplitInstallSessionStateBase;
import splitinstall.SplitInstallStateUpdatedListener;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.Tasks;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class FakeSplitInstallManager implements SplitInstallManager {
    private final SplitInstallSessionRegistry registry = SplitInstallSessionRegistry.create(null);
    private final LocalTestingConfig config;
    private final Map<Integer, SplitInstallSessionStateBase> sessions = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastSessionId;

    public FakeSplitInstallManager(LocalTestingConfig config) {
        this.config = config;
    }

    /** Goes through pending, downloading, downloaded and installing to installed, or fails with the configured code. */
    @Override
    public synchronized Task<Integer> startInstall(SplitInstallRequest request) {
        int sessionId = ++lastSessionId;
        int error = config.defaultErrorCode;
        for (String module : request.getModuleNames()) {
            Integer code = config.splitInstallErrorCodes.get(module);
            if (code != null) {
                error = code;
            }
        }
        List<String> languages = new ArrayList<>();
        for (Locale language : request.getLanguages()) {
            languages.add(language.toLanguageTag());
        }
        int[] statuses = error != 0 ? new int[] {1, 6} : new int[] {1, 2, 3, 4, 5};
        for (int status : statuses) {
            SplitInstallSessionState state = new SplitInstallSessionState(sessionId, status, status == 6 ? error : 0, 0, 0,
                    request.getModuleNames(), languages, null, null);
            sessions.put(sessionId, state);
            handler.post(() -> registry.notify(state));
        }
        if (error != 0) {
            TaskCompletionSource<Integer> failed = new TaskCompletionSource<>();
            failed.setException(new RuntimeException("Split install error " + error));
            return failed.getTask();
        }
        return Tasks.completed(sessionId);
    }

    @Override
    public synchronized Task<List<SplitInstallSessionStateBase>> getSessionStates() {
        return Tasks.completed(new ArrayList<>(sessions.values()));
    }

    @Override
    public synchronized Task<SplitInstallSessionStateBase> getSessionState(int id) {
        return Tasks.completed(sessions.get(id));
    }

    @Override
    public void registerListener(SplitInstallStateUpdatedListener listener) {
        registry.register(listener);
    }

    @Override
    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        registry.unregister(listener);
    }
}
