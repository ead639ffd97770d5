/*
 * Shows a list of FullRSS items, passed in by intent, in a swipeable pager, with toolbar buttons
 * that share the visible item and change a stored text zoom value. When a page is selected, a new
 * LiveFeedHelper opens that item, either through openRssValidated inside a coroutine or through
 * openRss directly, depending on an intent flag. The helper reports back through
 * onPositionChanged, which tracks the item and records it in positionLast, so a later selection of
 * the same page does not reopen it. positionCurrent follows the selected page and is the index
 * that share uses. onStart and screen-on broadcasts track the visible item again.
 */
package dk.velrotor.live_feed.tabbaritem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.tracking.TrackingUtilities

import de.berlinermorgenpost.android.R
import dk.velrotor.live_feed.LiveFeedHelper

import kotlinx.coroutines.launch

/**
 * Shows the [FullRSS] in a separate activity. Also handles share and zoom text.
 */

class LiveFeedDetailActivity : BaseKtActivity(), LiveFeedHelper.Listener {
    /**
     * Index of the selected page; it is set from the intent in onCreate and updated on every
     * onPageSelected. share reads it with !!, so it must be set before the share button can be
     * used.
     */
    var positionCurrent: Int? = null
    private lateinit var liveFeedHelper: LiveFeedHelper
    /**
     * When true, pages open through openRssValidated in a coroutine; otherwise they open
     * synchronously through openRss. The intent extra overrides the resource default.
     */
    var shouldValidate = false
    private var rssPagerAdapter: RssPagerAdapter? = null
    private var bundle: Bundle? = null
    /**
     * The items backing the pager. Several methods index it with !!, so the activity relies on the
     * intent carrying this list.
     */
    private var mRssList: ArrayList<FullRSS>? = null
    private lateinit var screenReceiver: BroadcastReceiver
    lateinit var mPager: ViewPager
    lateinit var prefs: SharedPreferences
    /**
     * Lower bound for the stored zoom value, applied only once in onCreate by ensureMinZoom.
     */
    private val minZoomText = 110
    private val extraRssList = "extra_rss_list"
    private val extraPosition = "extra_position"
    private val listener: LiveFeedHelper.Listener = this
    /**
     * Last position reported through onPositionChanged; -1 means none yet, so the first selection
     * always opens its item.
     */
    private var positionLast = -1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = savedInstanceState

        setContentView(R.layout.activity_live_feed_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back)
        toolbar.setNavigationOnClickListener { backClick(it) }

        BaseKtActivity.setActivityFlag(false)
        val zoomOutView = toolbar.findViewById<ImageView>(R.id.zoom_out)
        val shareView = toolbar.findViewById<ImageView>(R.id.share)
        val zoomInView = toolbar.findViewById<ImageView>(R.id.zoom_in)
        // Preferences must be assigned before ensureMinZoom and the zoom listeners, which all read
        // or write "zoomText" in them.
        prefs = getSharedPreferences("live.feed.actvitiy", Context.MODE_PRIVATE)

        ensureMinZoom()
        setZoomOutListener(zoomOutView)
        setZoomInListener(zoomInView)

        shareView?.let {
            it.setOnClickListener { shareClick(it) }
            // The share button still gets its listener, but it is hidden when the resource flag
            // turns sharing off.
            if (!ContextHolder.getInstance().getAppResources().getBoolean(R.bool.live_feed_share_enabled)) {
                it.visibility = View.GONE
            }
        }

        screenReceiver = createScreenReceiver()

        mRssList = intent.getSerializableExtra(extraRssList) as ArrayList<FullRSS>?
        positionCurrent = intent.getIntExtra("position_livefeed_clicked", 0)
        shouldValidate =
            intent.getBooleanExtra(
                "livefeed_should_validate",
                ContextHolder.getInstance().getAppResources().getBoolean(R.bool.live_feed_should_validate)
            )

        mPager = findViewById(R.id.rss_pager)

        // Margin and side padding are applied only when both flags are on. With clipToPadding
        // false, neighbouring pages show inside the padding.
        if (ContextHolder.getInstance().getAppResources().getBoolean(R.bool.live_feed_page_margin_enabled) &&
            ContextHolder.getInstance().getAppResources().getBoolean(R.bool.live_feed_page_padding_enabled)
        ) {
            mPager.pageMargin = this.getAppResources().getDimension(R.dimen.pager_page_margin).toInt()
            mPager.clipToPadding = false
            val padding = getAppResources().getDimension(R.dimen.pager_padding).toInt()
            mPager.setPadding(padding, 0, padding, 0)
        }

        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // If the helper has already reported this position, the item is not opened again.
                // positionCurrent is still updated below.
                if (positionLast != position) {
                    // A fresh helper is made on each new selection, and this activity is its
                    // listener.
                    liveFeedHelper = LiveFeedHelper(listener, getNavigator())
                    val rss: FullRSS? = mRssList?.get(position)
                    if (shouldValidate) {
                        lifecycleScope.launch {
                            liveFeedHelper.openRssValidated(
                                rss!!,
                                position,
                                false,
                                "RSS",
                                mRssList!!,
                                true
                            )
                        }
                    } else {
                        liveFeedHelper.openRss(
                            rss!!,
                            position,
                            false,
                            false,
                            "RSS",
                            mRssList!!,
                            true
                        )
                    }
                }
                positionCurrent = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        mPager.setOnPageChangeListener(pageChangeListener)

        rssPagerAdapter = mRssList?.let { RssPagerAdapter(supportFragmentManager, it) }
        mPager.adapter = rssPagerAdapter

        // The page listener is attached before the adapter and this jump, so moving to the clicked
        // item can be handled by onPageSelected. The pager already stands on the first item, so
        // that one is handed to the listener directly.
        mPager.setCurrentItem(positionCurrent!!, true)
        // For example, a click on item 0 makes setCurrentItem(0) a no-op for the listener, so this
        // call opens the first item. A click on item 3 is handled by the listener instead.
        if (positionCurrent == 0) pageChangeListener.onPageSelected(0)

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(screenReceiver, filter)
        if (!ContextHolder.getInstance().getAppResources().getBoolean(R.bool.allow_rotation)) {
            // When rotation is not allowed, the screen is locked to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenReceiver)
    }

    override fun onResume() {
        super.onResume()
        TrackingUtilities.trackScreen("RSS")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the visible page under extraPosition. onCreate does not read the saved state
        // back.
        outState.putInt(extraPosition, mPager.currentItem)
    }

    override fun onStart() {
        super.onStart()
        // Tracks whichever page the pager shows each time the activity becomes visible again.
        trackItem(mPager.currentItem)
    }

    override fun onUserInteraction() {
        TrackingUtilities.getEngagementDurationHandler()?.onInteraction()
    }

    /**
     * LiveFeedHelper.Listener callback. Recording the position here is what lets onPageSelected
     * skip a page that has already been opened.
     */
    override fun onPositionChanged(position: Int) {
        trackItem(position)
        positionLast = position
    }

    private fun trackItem(position: Int) {
        // The position must lie inside mRssList, or the index throws.
        val item = mRssList!![position]
        TrackingUtilities.trackRssItem(item)
    }

    private fun zoomInClick(view: View) {
        // Raises the stored zoom by 5 steps, for example from 110 to 115. Nothing here caps the
        // value.
        val newSize = prefs.getInt("zoomText", 0) + 5
        prefs.edit().putInt("zoomText", newSize).apply()
    }

    private fun zoomOutClick(view: View) {
        // Lowers the stored zoom by 5. It can drop below minZoomText, for example from 110 to 105,
        // until ensureMinZoom runs in a later onCreate.
        val newSize = prefs.getInt("zoomText", 0) - 5
        prefs.edit().putInt("zoomText", newSize).apply()
    }

    private fun backClick(view: View) {
        onBackPressed()
    }

    private fun shareClick(view: View) {
        share()
    }

    private fun setZoomInListener(imageView: ImageView?) {
        imageView?.setOnClickListener { view -> zoomInClick(view) }
    }

    private fun setZoomOutListener(imageView: ImageView?) {
        imageView?.setOnClickListener { view -> zoomOutClick(view) }
    }

    private fun share() {
        // Shares the page last recorded by onPageSelected, sending its link as the text and its
        // title as the title.
        val item = mRssList!![positionCurrent!!]
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, item.link)
        shareIntent.putExtra(Intent.EXTRA_TITLE, item.title)
        shareIntent.type = "text/plain"
        // A null chooser title leaves the system default heading in place.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    private fun ensureMinZoom() {
        val newSize = prefs.getInt("zoomText", 0)
        // For example, a missing key reads as 0 and is stored as 110, while a stored 125 is kept
        // as it is.
        if (newSize < minZoomText) {
            prefs.edit().putInt("zoomText", minZoomText).apply()
        }
    }

    private fun createScreenReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Screen-off broadcasts are received too but ignored. Only screen-on tracks the
                // visible item again.
                if (intent.action == Intent.ACTION_SCREEN_ON) {
                    trackItem(mPager.currentItem)
                }
            }
        }
    }

    companion object
}
