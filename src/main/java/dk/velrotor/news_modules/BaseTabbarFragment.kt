package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * A fragment that lists tab bar items and launches the one the user picks.
 */
abstract class BaseTabbarFragment : Fragment() {
    abstract fun onTabSelected(position: Int, item: TabbarItemConfiguration)
}
