package app.activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * Passes the given [Intent] through unchanged and wraps the outcome in an [ActivityResult].
 */
class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
    /**
     * The caller builds the whole intent; the context is not used.
     */
    override fun createIntent(context: Context, input: Intent) = input

    /**
     * Result code and data are kept as given and left for the caller to interpret.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)

    companion object
}
