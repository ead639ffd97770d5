/*
 * Runs the app outside the tests: main starts the local servers, then has JUnit run the single
 * Host test so the Robolectric runner builds the application and its environment. Host asks the
 * package manager for the launcher activity, brings it to resumed, prints its visible view tree
 * and draws the decor view into a PNG. The exit status is 0 only when Host succeeded.
 */
package launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app on the Robolectric host as Android does: the application from the manifest,
 * then the launcher activity up to RESUMED. Prints the visible screen and writes a screenshot to
 * target/screen.png. Not a test: `mvn -q test-compile exec:exec@start` runs it.
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        Content.serve()
        // JUnit is used only to get the Robolectric runner; failures are printed as traces rather
        // than thrown.
        val result = JUnitCore.runClasses(Host::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Host {
        @Test
        fun start() {
            val app = RuntimeEnvironment.getApplication()
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            // The first activity matching MAIN with the LAUNCHER category is taken; with no match,
            // first() throws.
            val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(info.name) as Class<out Activity>
            // The intent is made explicit with the found class name, so setup runs create, start
            // and resume on that activity.
            val activity = Robolectric.buildActivity(activityClass, launch.setClassName(app, info.name)).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("${app.javaClass.name} started ${activity.javaClass.name}")
            printTree(activity.window.decorView, "")
            val root = activity.window.decorView
            // Bitmap.createBitmap rejects zero sizes, so a decor view that was never laid out
            // still gets a 1 by 1 bitmap.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }

        private fun printTree(view: View, indent: String) {
            // An invisible or gone view is skipped together with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            // Only ids above 0xffffff are looked up by name; ids from View.generateViewId stay
            // below that, and a failed lookup just prints no id.
            val id = if (view.id > 0xffffff) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
            }
            // The bottom bar's menu items are listed after its child views, with * marking the
            // checked one.
            if (view is com.google.android.material.bottomnavigation.BottomNavigationView) {
                val menu = view.menu
                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    println("$indent  [tab${if (item.isChecked) "*" else ""}] ${item.title}")
                }
            }
        }
    }
}
