/*
 * Turns one permission name into a yes/no result. If the permission is already granted,
 * getSynchronousResult answers true and nothing is launched. Otherwise createIntent wraps the name
 * in a one-element array for RequestPermissions, and parseResult reads the grant results that come
 * back.
 */
package app.activity.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class RequestPermission : ActivityResultContract<String, Boolean>() {

    override fun createIntent(context: Context, input: String): Intent {
        return RequestPermissions.createIntent(arrayOf(input))
    }

    override fun getSynchronousResult(context: Context, input: String): ActivityResultContract.SynchronousResult<Boolean>? {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED) {
            return ActivityResultContract.SynchronousResult(true)
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A cancelled request or a missing result intent counts as denied.
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // A missing grant array also yields false.
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } == true
    }
}
