/*
 * Shows a list of modules inside a fragment. It inflates a layout that holds a RecyclerView and
 * returns that RecyclerView to the base module fragment when asked. newInstance stores the module
 * configurations and the parent tab configuration in the arguments bundle under two fixed string
 * keys.
 */
package webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import de.berlinermorgenpost.android.R
import dk.velrotor.news_modules.BaseModuleFragment

class ModuleListFragment : BaseModuleFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_module_list, container, false)
    }

    override fun getRecyclerView(): RecyclerView? {
        // requireView throws if it is called before onCreateView has returned a view. The as? cast
        // gives null when the found view is missing or is not a RecyclerView.
        return requireView().findViewById<View>(R.id.recyclerView) as? RecyclerView
    }

    companion object {
        fun newInstance(
            modulesConfiguration: List<ModuleItemConfiguration>?,
            parentConfiguration: TabbarItemConfiguration
        ): ModuleListFragment = ModuleListFragment().apply {
            // A null module list is stored as a null entry under its key, not left out.
            arguments = bundleOf(
                "configuration.key" to modulesConfiguration,
                "parent.configuration.key" to parentConfiguration
            )
        }
    }
}
