/*
 * Imitates Play Core's client for the Play Store split-install service but connects to nothing,
 * unlike Play Core, which binds to the Play Store's service. Service.startInstall always throws
 * RemoteException, and both session-state requests fail at once with the Play Store not found
 * code.
 */
package splitinstall;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tasks.Task;
import tasks.TaskCompletionSource;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class SplitInstallServiceClient {
    /** Play Core's error when the device has no Play Store. */
    public static final int PLAY_STORE_NOT_FOUND = -14;

    private final String packageName;
    public final Connector connector = new Connector();

    /**
     * The context is ignored; only the package name is kept.
     */
    public SplitInstallServiceClient(Context context, String packageName) {
        this.packageName = packageName;
    }

    /** The connection to the Play Store's split-install service; there is no Play Store here. */
    public static final class Connector {
        public Service getService() {
            return new Service();
        }
    }

    public static final class Service {
        public void startInstall(String packageName, List<Bundle> modules, Bundle version, InstallCallback callback) throws RemoteException {
            throw new RemoteException("Play Store not found (" + PLAY_STORE_NOT_FOUND + ")");
        }
    }

    public static final class Logger {
        public void error(Throwable throwable, String format, Object... args) {
            Log.e("SplitInstall", String.format(format, args), throwable);
        }
    }

    private static final Logger LOGGER = new Logger();

    public static List<Bundle> toModuleList(Collection<String> modules) {
        return bundles(modules, "module_name");
    }

    public static List<Bundle> toLanguageList(Collection<String> languages) {
        return bundles(languages, "language");
    }

    private static List<Bundle> bundles(Collection<String> values, String key) {
        List<Bundle> list = new ArrayList<>();
        for (String value : values) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            list.add(bundle);
        }
        return list;
    }

    public static String getPackageName(SplitInstallServiceClient client) {
        return client.packageName;
    }

    public static Bundle getVersion() {
        Bundle version = new Bundle();
        version.putInt("playcore_version_code", 11003);
        return version;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public Task<Integer> requestInstall(List<String> modules, List<String> languages) {
        TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
        new StartInstallTask(this, source, modules, languages, source).run();
        return source.getTask();
    }

    public Task<List<SplitInstallSessionStateBase>> requestSessionStates() {
        TaskCompletionSource<List<SplitInstallSessionStateBase>> source = new TaskCompletionSource<>();
        source.setException(new RuntimeException("Play Store not found (" + PLAY_STORE_NOT_FOUND + ")"));
        return source.getTask();
    }

    public Task<SplitInstallSessionStateBase> requestSessionState(int sessionId) {
        TaskCompletionSource<SplitInstallSessionStateBase> source = new TaskCompletionSource<>();
        source.setException(new RuntimeException("Play Store not found (" + PLAY_STORE_NOT_FOUND + ")"));
        return source.getTask();
    }
}
