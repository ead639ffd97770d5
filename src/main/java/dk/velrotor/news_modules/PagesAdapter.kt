/*
 * Gives a ViewPager2 one fragment per configured page. The position picks the page, and that
 * page's modules are listed with the region and tab configuration that all pages share.
 */
package dk.velrotor.news_modules

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velrotor.reader.base.model.json.configuration.PagesItemConfiguration
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * The kiosk's pages, each a list of its modules for the selected region.
 */
class PagesAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val pages: List<PagesItemConfiguration>,
    private val region: RegionItemConfiguration?,
    private val configuration: TabbarItemConfiguration
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount() = pages.size

    /**
     * Only called for positions below getItemCount, so the index stays in range; a null region is
     * passed on unchanged.
     */
    override fun createFragment(position: Int): Fragment =
        NewsModulesFragment.newInstance(pages[position].modules, region, configuration)
}
