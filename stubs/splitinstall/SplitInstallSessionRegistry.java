package splitinstall;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public final class SplitInstallSessionRegistry {
    private final Set<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArraySet<>();

    public static SplitInstallSessionRegistry create(Context context) {
        return new SplitInstallSessionRegistry();
    }

    public void register(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregister(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public void notify(SplitInstallSessionStateBase state) {
        for (SplitInstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }
}
