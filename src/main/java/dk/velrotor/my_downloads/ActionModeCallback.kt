/*
 * Receives action menu clicks, the end of the mode and selection changes.
 */
package dk.velrotor.my_downloads

import android.view.MenuItem

interface ActionModeCallback : SelectionChangeListener {
    fun onActionItemClicked(item: MenuItem)

    fun onDestroyActionMode()
}
