/*
 * Both public launch overloads end in the private one. They differ only in the container id and
 * the deep-link map: the first takes the id and reads the parameters from a BaseKtActivity
 * context, while the second uses the callback fragment's own id and the given map. The suppression
 * flag lives in the companion, so all launchers share it, and the next launch of any of them
 * clears it.
 */
package tabbar

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.tracking.TrackingUtilities

/**
 * Opens a tab bar item: a container's fragment replaces the callback's container, an external
 * item starts its screen. Each launch is tracked as a screen unless suppressed for that launch.
 */
class TabbarItemLauncher(private val callback: LauncherCallback) {
    /**
     * Has no members, but the second launch overload casts the callback to Fragment, so there the
     * implementer must be one.
     */
    interface LauncherCallback

    companion object {
        private var suppressed = false

        fun setSuppressed(value: Boolean) {
            suppressed = value
        }
    }

    fun launch(
        item: TabbarItem, configuration: TabbarItemConfiguration, order: Int, tabbarConfiguration: TabbarConfiguration,
        fragmentManager: FragmentManager, context: Context, containerId: Int
    ) {
        // Any other context, or absent parameters, gives an empty map.
        launch(item, configuration, fragmentManager, context, containerId, (context as? BaseKtActivity)?.deepLinkParameters ?: emptyMap())
    }

    fun launch(
        item: TabbarItem, configuration: TabbarItemConfiguration, order: Int, tabbarConfiguration: TabbarConfiguration,
        fragmentManager: FragmentManager, context: Context, deeplinkMap: Map<String, String>
    ) {
        // Fragment.id is the container the callback fragment sits in, so the new fragment replaces
        // it there.
        launch(item, configuration, fragmentManager, context, (callback as Fragment).id, deeplinkMap)
    }

    private fun launch(
        item: TabbarItem, configuration: TabbarItemConfiguration, fragmentManager: FragmentManager, context: Context,
        containerId: Int, deeplinkMap: Map<String, String>
    ) {
        if (!suppressed) {
            TrackingUtilities.trackScreen(configuration.type)
        }
        // Cleared after every launch, tracked or not. For example, after setSuppressed(true),
        // launch A is untracked and launch B is tracked.
        suppressed = false
        when (item) {
            is TabbarItem.ModuleContainer -> fragmentManager.beginTransaction()
                .replace(containerId, item.createFragment(configuration, deeplinkMap))
                .commit()
            is TabbarItem.External -> context.startActivity(item.createIntent(configuration))
        }
    }
}
