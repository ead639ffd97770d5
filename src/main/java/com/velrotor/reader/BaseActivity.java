/*
 * Wraps each screen's context through LocaleManager before the base context is attached. It also
 * reports every onStart and onStop to ApplicationTrackerHelper, passing how the screen was
 * started.
 */
package com.velrotor.reader;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.ApplicationTrackerHelper;

/**
 * The app's screens: in the app language, and counted in the app's start/stop tracking while
 * shown.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public AppResources getAppResources() {
        return ContextHolder.getInstance().getAppResources();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.Companion.wrapContext(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen opened by a VIEW intent, which is how deep links arrive, is tracked as a
        // DeepLink start; any other action, or none, counts as Normal.
        ApplicationTrackerHelper.getInstance().scheduleTracking(Intent.ACTION_VIEW.equals(getIntent().getAction())
                ? AbstractTracker.StartingMethods.DeepLink : AbstractTracker.StartingMethods.Normal);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationTrackerHelper.getInstance().onTrackedStop();
    }
}
