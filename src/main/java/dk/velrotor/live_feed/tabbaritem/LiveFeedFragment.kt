/*
 * Loads the tab's RSS feed on a background thread, parses each item element into a FullRSS and
 * lists the results. The items list is the single store that both the adapter and the open path
 * read. onViewCreated finds the tab's url in the app config by the tab id argument, so the
 * fragment must be made through newInstance. A tap hands the whole list and the tapped position to
 * LiveFeedHelper; because inDetail is false, the helper navigates to the detail screen.
 */
package dk.velrotor.live_feed.tabbaritem

import android.os.Bundle
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import de.berlinermorgenpost.android.R
import dk.velrotor.live_feed.LiveFeedHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * The live feed tab: the entries of the RSS feed at the tab's url, newest first as the feed lists
 * them. A tap opens the entry in the detail screen.
 */
class LiveFeedFragment : Fragment(), LiveFeedHelper.Listener {
    /**
     * Refilled in place after each successful load. The adapter reads it directly, and the same
     * instance is handed on when an entry is opened.
     */
    private val items = ArrayList<FullRSS>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_feed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.live_feed_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = EntriesAdapter()
        // requireArguments throws if the arguments are missing, and first throws if no tab item
        // has this id. A null url ends setup and leaves the list empty.
        val url = AppConfig.getInstance().tabbarConfiguration.items
            .first { it.tabbarId == requireArguments().getInt(TAB_ID) }.url ?: return
        // Tied to the view's lifecycle, so the load is cancelled when the view is destroyed. The
        // network call and parsing run on IO, and the list update resumes on the main thread.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { load(url) } }
                .onSuccess {
                    // Clearing and adding keeps the same list instance that the adapter and the
                    // helper refer to.
                    items.clear()
                    items.addAll(it)
                    list.adapter?.notifyDataSetChanged()
                }
                .onFailure { Logging.error(this@LiveFeedFragment, "Live feed failed: ${it.message}") }
        }
    }

    /**
     * Nothing happens here: open always passes inDetail as false, and the helper calls back only
     * when inDetail is true.
     */
    override fun onPositionChanged(position: Int) {}

    private fun open(position: Int) {
        // A resource flag, passed through as the helper's validate argument.
        val validate = ContextHolder.getInstance().appResources.getBoolean(R.bool.live_feed_should_validate)
        LiveFeedHelper(this, (requireActivity() as BaseKtActivity).getNavigator())
            .openRss(items[position], position, validate, false, "RSS", items, false)
    }

    /**
     * A blocking call that must run off the main thread. A missing body throws at the non-null
     * assertion, and the caller's runCatching turns that into a logged failure.
     */
    private fun load(url: String): List<FullRSS> =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val parser = Xml.newPullParser()
            parser.setInput(response.body!!.byteStream(), "UTF-8")
            val entries = mutableListOf<FullRSS>()
            // Non-null only between an item's start and end tags. Child elements outside any item
            // are ignored, and a repeated tag name inside one item keeps only its last text.
            var fields: MutableMap<String, String>? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when {
                    parser.eventType == XmlPullParser.START_TAG && parser.name == "item" -> fields = mutableMapOf()
                    // nextText advances the parser to the child's end tag, so the loop continues
                    // after that child.
                    parser.eventType == XmlPullParser.START_TAG && fields != null -> fields[parser.name] = parser.nextText()
                    parser.eventType == XmlPullParser.END_TAG && parser.name == "item" -> {
                        fields?.let {
                            // Missing fields become empty strings; for example, an item with only
                            // a title and a link gets an empty description and pubDate.
                            entries.add(FullRSS(it["title"] ?: "", it["link"] ?: "", it["description"] ?: "", it["pubDate"] ?: ""))
                        }
                        fields = null
                    }
                }
            }
            entries
        }

    private inner class EntriesAdapter : RecyclerView.Adapter<EntriesAdapter.EntryHolder>() {
        inner class EntryHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.live_feed_title)
            val date: TextView = view.findViewById(R.id.live_feed_date)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            EntryHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_feed_item, parent, false))

        override fun onBindViewHolder(holder: EntryHolder, position: Int) {
            holder.title.text = items[position].title
            holder.date.text = items[position].pubDate
            // The position is read when the tap happens, not when the row is bound.
            holder.itemView.setOnClickListener { open(holder.adapterPosition) }
        }
    }

    companion object {
        private const val TAB_ID = "tabbar_id"

        /**
         * The only path that sets the TAB_ID argument that onViewCreated requires.
         */
        fun newInstance(tabbarId: Int): Fragment = LiveFeedFragment().apply { arguments = bundleOf(TAB_ID to tabbarId) }
    }
}
