package tasks;

/**
 * Stand-in for Google Play Core (not served by any registry), as the app's split-install port uses it.
 */
public class Task<T> {
    T result;
    Exception exception;
    boolean complete;
}
