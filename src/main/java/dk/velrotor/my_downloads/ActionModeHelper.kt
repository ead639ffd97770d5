package dk.velrotor.my_downloads

import android.content.Context
import android.content.ContextWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode

/**
 * The selection's action mode in the screen's action bar: its menu, title and subtitle; items and
 * the end of the mode go to the callback.
 */
class ActionModeHelper {
    private var actionMode: ActionMode? = null

    fun startActionMode(view: View, @MenuRes menu: Int, title: String, subtitle: String, callback: ActionModeCallback) {
        actionMode = activity(view.context)?.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, items: Menu): Boolean {
                mode.menuInflater.inflate(menu, items)
                mode.title = title
                mode.subtitle = subtitle
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, items: Menu) = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                callback.onActionItemClicked(item)
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                actionMode = null
                callback.onDestroyActionMode()
            }
        })
    }

    /** Ends the action mode, if one is on. */
    fun finishActionMode() {
        actionMode?.finish()
    }

    fun updateTitle(title: String) {
        actionMode?.title = title
    }

    private fun activity(context: Context): AppCompatActivity? =
        context as? AppCompatActivity ?: (context as? ContextWrapper)?.baseContext?.let { activity(it) }
}
