/*
 * Pages through the feed entries, one RssPageFragment per position. Each page receives its entry
 * as a serialized argument and renders the description HTML in a WebView. Text zoom is read from a
 * private preference file whenever a page resumes, and a change listener follows it while the page
 * is resumed. Since only the current fragment is resumed, only the visible page reacts to zoom
 * changes.
 */
package dk.velrotor.live_feed.tabbaritem

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velrotor.reader.base.model.FullRSS
import de.berlinermorgenpost.android.R

/**
 * The detail pages of the feed entries; each shows its text at the zoom the user chose.
 */
class RssPagerAdapter(fragmentManager: FragmentManager, private val items: ArrayList<FullRSS>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = items.size

    /**
     * Returns a new page that carries its entry in its arguments, so a page restored by the state
     * adapter can rebuild itself.
     */
    override fun getItem(position: Int): Fragment =
        RssPageFragment().apply { arguments = Bundle().apply { putSerializable("rss", items[position]) } }

    class RssPageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.rss_page, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val rss = requireArguments().getSerializable("rss") as FullRSS
            view.findViewById<TextView>(R.id.rss_title).text = rss.title
            view.findViewById<TextView>(R.id.rss_date).text = rss.pubDate
            // The entry's link is the base URL, so relative links and images in the description
            // resolve against it.
            view.findViewById<WebView>(R.id.rss_text).loadDataWithBaseURL(rss.link, rss.description, "text/html", "utf-8", null)
        }

        /**
         * Goes through requireContext, so it works only while the fragment is attached.
         */
        private val prefs get() = requireContext().getSharedPreferences("live.feed.actvitiy", Context.MODE_PRIVATE)

        /** The page shown follows the zoom buttons at once. */
        private val zoomListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key == "zoomText") applyZoom() }

        private fun applyZoom() {
            // Falls back to 110 percent when no zoom has been stored.
            requireView().findViewById<WebView>(R.id.rss_text).settings.textZoom = prefs.getInt("zoomText", 110)
        }

        override fun onResume() {
            super.onResume()
            applyZoom()
            // Registered only while resumed and removed in onPause. The listener is a field, which
            // keeps it reachable because SharedPreferences holds its listeners weakly.
            prefs.registerOnSharedPreferenceChangeListener(zoomListener)
        }

        override fun onPause() {
            super.onPause()
            prefs.unregisterOnSharedPreferenceChangeListener(zoomListener)
        }
    }
}
