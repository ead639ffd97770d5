package splitinstall;

import android.os.Bundle;

import tasks.TaskCompletionSource;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class InstallCallback {
    private final TaskCompletionSource<Integer> source;

    public InstallCallback(SplitInstallServiceClient client, TaskCompletionSource<Integer> source) {
        this.source = source;
    }

    public void onStartInstall(int sessionId, Bundle data) {
        source.setResult(sessionId);
    }
}
