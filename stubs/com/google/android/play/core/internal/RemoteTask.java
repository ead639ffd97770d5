package com.google.android.play.core.internal;

import tasks.TaskCompletionSource;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public abstract class RemoteTask implements Runnable {
    private final TaskCompletionSource<?> source;

    public RemoteTask(TaskCompletionSource<?> source) {
        this.source = source;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            if (source != null) {
                source.setException(e);
            }
        }
    }
}
