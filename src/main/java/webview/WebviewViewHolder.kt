/*
 * Holds the item view of one webview module and finds its title, WebView and fallback text views
 * once, when the holder is built.
 */
package webview

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder
import de.berlinermorgenpost.android.R

class WebviewViewHolder(private val rootView: View) : ModuleViewHolder(rootView) {

    override fun getView(): View {
        return rootView
    }

    val titleView: TextView? = getView().findViewById(R.id.webview_module_title)
    /**
     * The type is non-null, so a layout without this id makes the holder throw when it is built.
     */
    val webView: WebView = getView().findViewById(R.id.webview_module_webview)
    val subtitleView: TextView? = getView().findViewById(R.id.webview_module_fallback_tv)
}
