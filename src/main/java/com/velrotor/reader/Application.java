/*
 * Publishes itself and its injected objects as process-wide statics, then starts the app's
 * services in onCreate. onCreate stores the instance and the injected ContextHolder before it
 * loads AppConfig, starts Firebase and installs the sign-in provider. The static getters below
 * therefore work only after onCreate has run. Subclasses supply the injection, and
 * setupAuthenticationProvider is public and can be overridden to install another provider.
 */
package com.velrotor.reader;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.login.StandardAuthenticationProvider;

import javax.inject.Inject;

/**
 * The reader's application: holds the app-wide singletons, loads the configuration and installs the
 * authentication provider. The fields are injected before onCreate runs.
 */
public abstract class Application extends android.app.Application {
    /**
     * Set in onCreate and null until then, so every static getter that reads it needs onCreate to
     * have run first.
     */
    private static Application instance;

    @Inject
    public AuthenticateManager authenticateManager;

    @Inject
    public ContextHolder contextHolder;

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static AppResources getAppResources() {
        return ContextHolder.getInstance().getAppResources();
    }

    public static String getApplicationName() {
        return instance.getApplicationInfo().loadLabel(instance.getPackageManager()).toString();
    }

    public static String getVersionName() {
        try {
            // If the package cannot find itself, the caller gets an empty name instead of an
            // exception.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode() {
        // Goes through ContextHolder's AppResources, so it needs the holder that onCreate sets.
        return getAppResources().getVersionCode();
    }

    /** The string, or null where the app has none under that id. */
    public String getResourceString(int id) {
        try {
            return getString(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    public boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    public int[] getIntArray(int id) {
        return getResources().getIntArray(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextHolder.setInstance(contextHolder);
        AppConfig.load(this);
        FirebaseApp.initializeApp(this);
        setupAuthenticationProvider();
    }

    public void setupAuthenticationProvider() {
        authenticateManager.setAuthenticationProvider(new StandardAuthenticationProvider());
    }
}
