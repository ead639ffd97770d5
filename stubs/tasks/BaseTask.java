package tasks;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public abstract class BaseTask<T> extends Task<T> {
    public BaseTask() {
    }
}
