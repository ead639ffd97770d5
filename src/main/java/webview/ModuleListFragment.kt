package webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration

class ModuleListFragment : BaseModuleFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.moduleList, container, false)
    }

    override fun getRecyclerView(): RecyclerView? {
        return requireView().findViewById<View>(ViewIds.recyclerView) as? RecyclerView
    }

    companion object {
        fun newInstance(
            modulesConfiguration: List<ModuleItemConfiguration>?,
            parentConfiguration: TabbarItemConfiguration
        ): ModuleListFragment = ModuleListFragment().apply {
            arguments = bundleOf(
                "configuration.key" to modulesConfiguration,
                "parent.configuration.key" to parentConfiguration
            )
        }
    }
}
