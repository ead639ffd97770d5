package dk.velrotor.news_modules

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.entrypoint.EntryPointLookup
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.User
import entrypoints.AppEntryPoints

/**
 * The main screen's base: its fragment container, and the checks its timers run.
 */
abstract class ModulesBaseActivity : BaseKtActivity() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val userHandler = UserHandler()

    fun getContainerId(): Int = R.id.fragment_container

    fun getUserHandler(): UserHandler = userHandler

    fun getReaderPreferences(): AppPrefs = AppPrefs.getInstance()

    fun getAppComponent(): AppEntryPoints.Entry = EntryPointLookup.getEntryPoint(this, AppEntryPoints.Entry::class.java)

    open fun onAccessGranted() {}

    fun setupScreen() {
        supportActionBar?.hide()
    }

    fun attachActivity(activity: Activity) {
        currentActivity = activity
    }

    /**
     * Opens the kiosk with the parameters of a deep link that came in while the screen was away.
     */
    fun showKiosk() {
        mainHandler.post {
            if (!isFinishing && deepLinkParameters.isNotEmpty()) {
                openTabWithParams("kiosk", HashMap(deepLinkParameters))
            }
        }
    }

    /**
     * Tells the user once that their access is active.
     */
    fun showAccess(context: Context) {
        mainHandler.post {
            if (!isFinishing && userHandler.hasUnconfirmedAccess()) {
                onAccessGranted()
            }
        }
    }

    companion object {
        var currentActivity: Activity? = null
            private set
    }

    /**
     * Whether the signed-in user has seen that their access is active.
     */
    class UserHandler {
        fun hasUnconfirmedAccess(): Boolean {
            val userId = User.getUserId()
            return !userId.isNullOrEmpty() && AppPrefs.getInstance().getAccessConfirmedUser() != userId
        }

        fun handleAccessConfirmed(activity: Activity) {
            AppPrefs.getInstance().setAccessConfirmedUser(User.getUserId())
        }
    }
}
