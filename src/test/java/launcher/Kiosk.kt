package launcher

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dk.velrotor.news_modules.ModulesPagesContainer
import dk.velrotor.news_modules.UniverseActivity

/** The kiosk of a started main screen, at one of its pages. */
class Kiosk(val activity: UniverseActivity = MainScreen.start(), page: Int) {
    val fragment = activity.supportFragmentManager.findFragmentById(activity.getContainerId()) as ModulesPagesContainer

    init {
        fragment.requireView().findViewById<TabLayout>(de.berlinermorgenpost.android.R.id.module_pages_tab_layout).getTabAt(page)!!.select()
    }

    /** Waits for a view of a module on the page, scrolling the page's lists of modules down to it. */
    fun <T : View> find(id: Int, ready: (T) -> Boolean = { true }): T =
        waitFor {
            fragment.requireView().findViewById<T>(id)?.takeIf(ready) ?: null.also {
                lists(fragment.requireView()).forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
            }
        }

    /** The list of modules that holds a module's view. */
    fun moduleList(of: View): RecyclerView =
        (of.parent as View).let { parent -> if (parent.id == de.berlinermorgenpost.android.R.id.recyclerView) parent as RecyclerView else moduleList(parent) }

    private fun lists(view: View): List<RecyclerView> = when {
        view is RecyclerView && view.id == de.berlinermorgenpost.android.R.id.recyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }
}
