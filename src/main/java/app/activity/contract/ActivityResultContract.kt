package app.activity.contract

import android.content.Context
import android.content.Intent

/**
 * Intent-based contract for launching [android.app.Activity].
 *
 * @param I input type
 * @param O result type
 */
abstract class ActivityResultContract<I, O> {

    /**
     * Create an intent that can be used to start an activity
     * for result.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Convert the result of starting an activity to an output type.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns a result without launching an activity, or null when one has to be launched.
     */
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? {
        // By default the activity is always launched.
        return null
    }

    /**
     * Wrapping the value lets a nullable O still count as a result, apart from the null return
     * that means "launch".
     */
    class SynchronousResult<T>(val value: T)
}
