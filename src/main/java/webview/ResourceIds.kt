package webview

import de.berlinermorgenpost.android.R

object ViewIds {
    val recyclerView = R.id.recyclerView
    val titleView = R.id.webview_module_title
    val webView = R.id.webview_module_webview
    val subtitleView = R.id.webview_module_fallback_tv
}

object LayoutIds {
    val moduleList = R.layout.fragment_module_list
    val webviewModule = R.layout.webview_module_layout
    val webviewModuleInteractive = R.layout.webview_module_fullscreen_layout
}

object StringIds {
    val urlScheme = R.string.url_scheme
    val allowedDomain = R.string.allowed_domain
    val error = R.string.error
}
