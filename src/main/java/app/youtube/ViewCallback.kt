/*
 * Declares callbacks for a view event paired with a close action, and a bare event.
 */
package app.youtube

import android.view.View

interface ViewCallback {
    fun onViewEvent(view: View, onCloseClickListener: () -> Unit)
    fun onEvent()
}
