package com.google.android.play.core.internal;

import tasks.TaskCompletionSource;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public abstract class c_2 implements Runnable {
    private final TaskCompletionSource<?> source;

    public c_2(TaskCompletionSource<?> source) {
        this.source = source;
    }

    public abstract void a();

    @Override
    public final void run() {
        try {
            a();
        } catch (Exception e) {
            if (source != null) {
                source.setException(e);
            }
        }
    }
}
