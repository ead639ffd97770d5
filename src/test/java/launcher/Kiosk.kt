package launcher

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import dk.velrotor.news_modules.ModulesPagesContainer
import dk.velrotor.news_modules.UniverseActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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

    /** A finger's drag up from a view's foot, its module shown at the top of the page, as the screen hands it on. */
    fun drag(view: View) {
        val modules = moduleList(view)
        var module = view
        while (module.parent !== modules) module = module.parent as View
        (modules.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(modules.getChildAdapterPosition(module), 0)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = Rect().also { check(view.getGlobalVisibleRect(it)) }
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) = activity.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 50L, action, shown.exactCenterX(), shown.bottom - 1 - step * 50f, 0)
        )
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun lists(view: View): List<RecyclerView> = when {
        view is RecyclerView && view.id == de.berlinermorgenpost.android.R.id.recyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }
}
