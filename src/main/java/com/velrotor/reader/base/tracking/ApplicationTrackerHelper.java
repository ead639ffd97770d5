/*
 * Counts open tracking sessions and reports application starts and stops through a Handler, each
 * two seconds late. scheduleTracking compares the installed version code with the stored one,
 * raises pendingCount and posts trackStart. onTrackedStop lowers the count and, once it reaches
 * zero, posts trackDelayedStop. A later scheduleTracking within the delay cancels that stop. All
 * of this state lives in the single instance from getInstance.
 */
package com.velrotor.reader.base.tracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

public class ApplicationTrackerHelper {

    public static ApplicationTrackerHelper instance = null;

    public Runnable pendingRunnable;
    public volatile int pendingCount = 0;
    /**
     * Read at construction and kept in step with the value scheduleTracking stores, so a first
     * start or an update is reported once.
     */
    public int latestTrackedVersionCode;
    /**
     * Bound to the looper of the thread that first calls getInstance, so every posted runnable
     * runs there.
     */
    public final Handler handler = new Handler();

    private static final int DELAY_MILLIS = 2000;

    private ApplicationTrackerHelper() {
        latestTrackedVersionCode = ReaderPreferenceUtilities.getInt("latest_tracked_version_code", 0);
    }

    /**
     * The second null check inside the lock keeps two callers that both saw null from each
     * building an instance.
     */
    public static ApplicationTrackerHelper getInstance() {
        if (null == instance) {
            synchronized (ApplicationTrackerHelper.class) {
                if (null == instance) {
                    instance = new ApplicationTrackerHelper();
                }
            }
        }
        return instance;
    }

    public static void sendTracking(final boolean isFirstTimeTracking, final AbstractTracker.StartingMethods startingMethod, final boolean trigger) {
        TrackingUtilities.INSTANCE.trackStart(isFirstTimeTracking, startingMethod, trigger);
    }

    public void finishTracking() {
        // Stops at once only when no session is open, and resets a count that fell below zero.
        if (!isTracking()) {
            pendingCount = 0;
            TrackingUtilities.INSTANCE.trackStop();
        }
    }

    public void scheduleTracking(final AbstractTracker.StartingMethods startingMethod) {
        //Check if no version code has been tracked before
        boolean firstTimeTracking = latestTrackedVersionCode == 0;
        //Check if the application have been updated
        int currentVersionCode = 0;
        try {
            Context context = ContextHolder.getInstance().context;
            currentVersionCode = context.getPackageManager().getPackageInfo(
                    ContextHolder.getInstance().context.getPackageName(), 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: nothing stored (0) and installed code 42 make both firstTimeTracking and
        // trigger true, and 42 is stored; the next call compares 42 with 42 and reports neither.
        // If the package lookup throws, currentVersionCode stays 0.
        final boolean trigger = latestTrackedVersionCode != currentVersionCode;

        if (trigger) {
            ReaderPreferenceUtilities.putInt("latest_tracked_version_code", currentVersionCode);
            latestTrackedVersionCode = currentVersionCode;
        }

        // Each call needs one matching onTrackedStop: after two calls, the first stop leaves 1 and
        // only the second schedules a stop.
        pendingCount++;

        //Cancel a pending delayed stop and make a delayed tracking
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendTracking(firstTimeTracking, startingMethod, trigger);
            }
        }, DELAY_MILLIS);
    }

    public void onTrackedStop() {
        pendingCount--;

        // Clamps a count pushed below zero back to 0 and replaces any earlier delayed stop, so
        // only the latest one is sent.
        if (!isTracking()) {
            pendingCount = 0;
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    TrackingUtilities.INSTANCE.trackDelayedStop();
                }
            };
            handler.postDelayed(pendingRunnable, DELAY_MILLIS);
        }
    }

    public boolean isTracking() {
        return pendingCount > 0;
    }

}
