package dk.velrotor.news_modules

import android.content.Context
import androidx.fragment.app.Fragment
import app.entrypoint.EntryPointLookup
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import entrypoints.AppEntryPoints

/**
 * A fragment that lists tab bar items and launches the one the user picks. Its fields are
 * injected when it is attached.
 */
abstract class BaseTabbarFragment : Fragment() {
    abstract fun onTabSelected(position: Int, item: TabbarItemConfiguration)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (EntryPointLookup.getEntryPoint(context, AppEntryPoints.Entry::class.java).fragmentComponent() as NewsFragmentInjector)
            .injectNewsTabbarFragment(this as NewsTabbarFragment)
    }
}
