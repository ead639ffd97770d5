/*
 * Caches the ad card's views at construction. Every lookup is non-null, so the inflated layout
 * must contain all six ids, or construction throws.
 */
package dk.velrotor.dfp

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder

class DFPViewHolder(view: View) : ModuleViewHolder(view) {
    val moduleContainer: View = view.findViewById(R.id.dfp_module_container)
    val moduleTitle: TextView = view.findViewById(R.id.dfp_module_title)
    val adContainer: DfpAdContainer = view.findViewById(R.id.dfp_ad_container)
    val adImage: ImageView = view.findViewById(R.id.dfp_ad_image)
    val headline: TextView = view.findViewById(R.id.dfp_ad_headline)
    val webView: WebView = view.findViewById(R.id.dfp_ad_webview)
}
