package com.velrotor.reader.base;

import android.content.Context;

/**
 * The application context and its resources, for code that has no context of its own.
 */
public class ContextHolder {
    private static ContextHolder instance;

    public final Context context;
    public final AppResources appResources;

    public ContextHolder(Context context, AppResources appResources) {
        this.context = context;
        this.appResources = appResources;
    }

    public static ContextHolder getInstance() {
        return instance;
    }

    public static void setInstance(ContextHolder holder) {
        instance = holder;
    }

    public Context getContext() {
        return context;
    }

    public AppResources getAppResources() {
        return appResources;
    }
}
