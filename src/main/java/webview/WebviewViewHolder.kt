package webview

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder

class WebviewViewHolder(private val rootView: View) : ModuleViewHolder(rootView) {

    override fun getView(): View {
        return rootView
    }

    val titleView: TextView? = getView().findViewById(ViewIds.titleView)
    val webView: WebView = getView().findViewById(ViewIds.webView)
    val subtitleView: TextView? = getView().findViewById(ViewIds.subtitleView)
}
