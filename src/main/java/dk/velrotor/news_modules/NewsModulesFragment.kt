/*
 * Hosts the module list screen by inflating its layout and keeping the RecyclerView,
 * SwipeRefreshLayout and ProgressBar. It hands these views to BaseModuleFragment through the
 * overridden getters and setProgressVisibility. newInstance stores the module, parent and region
 * configurations in the arguments bundle under fixed keys.
 */
package dk.velrotor.news_modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration

class NewsModulesFragment : BaseModuleFragment() {

    private var recyclerView: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? {
        return swipeRefreshLayout
    }

    override fun setProgressVisibility(visibility: Int) {
        // Does nothing when the layout had no ProgressBar.
        progressBar?.visibility = visibility
    }

    companion object {
        fun newInstance(modulesConfiguration: List<ModuleItemConfiguration>?,
                        regionItemConfiguration: RegionItemConfiguration?,
                        parentConfiguration: TabbarItemConfiguration
        ) = NewsModulesFragment().apply {
            arguments = bundleOf(
                    "configuration.key" to modulesConfiguration,
                    "parent.configuration.key" to parentConfiguration,
                    "region_item.configuration.key" to regionItemConfiguration
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_news_modules, container, false)

        progressBar = root.findViewById<View>(R.id.progressBar) as? ProgressBar

        // A missing or wrongly typed recyclerView or swipeRefreshLayout view throws here, while a
        // missing progress bar is tolerated.
        recyclerView = (root.findViewById<View>(R.id.recyclerView) as? RecyclerView)!!
        recyclerView?.setHasFixedSize(true)

        swipeRefreshLayout = (root.findViewById<View>(R.id.swipeRefreshLayout) as? SwipeRefreshLayout)!!

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here until the next onCreateView, the getters return null.
        recyclerView = null
        swipeRefreshLayout = null
    }
}
