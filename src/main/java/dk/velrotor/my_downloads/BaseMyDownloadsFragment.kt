package dk.velrotor.my_downloads

import android.content.Context
import androidx.fragment.app.Fragment
import app.entrypoint.EntryPointLookup
import entrypoints.AppEntryPoints

/**
 * The downloads screen's base: its fields are injected when it is attached.
 */
abstract class BaseMyDownloadsFragment : Fragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (EntryPointLookup.getEntryPoint(context, AppEntryPoints.Entry::class.java).fragmentComponent() as MyDownloadsFragmentInjector)
            .injectMyDownloadsFragment(this as MyDownloadsFragment)
    }
}
