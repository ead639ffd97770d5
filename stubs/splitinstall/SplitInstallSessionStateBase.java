package splitinstall;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public abstract class SplitInstallSessionStateBase {
    public abstract int getSessionId();

    /** 0 unknown, 1 pending, 2 downloading, 3 downloaded, 4 installing, 5 installed, 6 failed, 7 canceled. */
    public abstract int getStatus();

    public abstract int getErrorCode();

    public abstract long getBytesDownloaded();

    public abstract long getTotalBytesToDownload();

    public abstract List<String> getModuleNames();

    public abstract List<String> getLanguages();

    public abstract PendingIntent getResolutionIntent();

    public abstract List<Intent> getSplitFileIntents();
}
