/*
 * Shows a full-screen web widget inside a spread page, set up from values stored in the "sollazo"
 * shared preferences. onCreate reads the spread and provisionals from the arguments that
 * newInstance builds and opens the preferences, so it must run before onViewCreated, which reads
 * them. onViewCreated enables JavaScript on the WebView and adds a touch listener that decides
 * whether the parent may take over the gesture. Online, it hands the WebView to the widget
 * builder; offline, it replaces the WebView with a fallback text.
 */
package com.velrotor.reader.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.velrotor.reader.R
import com.velrotor.reader.base.fragment.AbstractSpreadFragment
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.utilities.CheckConnection

import sollazo.SollazoWidgetHelper

class SpreadSollazoFragment : AbstractSpreadFragment() {

    lateinit var fullScreenSollazo: WebView
    private var spread: Spread? = null
    private var provisionals: List<ProvisionalItem> = emptyList()
    lateinit var sharedPreferences: SharedPreferences
    lateinit var sollazoFallbackTv: TextView

    private val checkModuleTitle = CheckModuleTitle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is optional: missing arguments give an empty list.
        provisionals = (arguments?.getSerializable(EXTRA_PROVISIONALS) as List<ProvisionalItem>?)
            ?: emptyList()
        // The spread is read as non-null; newInstance always stores it.
        spread = arguments?.getParcelable<Parcelable>(EXTRA_SPREAD) as Spread
        sharedPreferences =
            requireContext().getSharedPreferences("sollazo", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_spread_sollazo,container,false)
    }

    override fun getItemId(): Int {
        // The item id comes from the spread's hash, or is 0 when no spread is set.
        return spread?.hashCode() ?: 0
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sectionToUse: SollazoWidgetHelper = SollazoWidgetHelper.getInstance()

        fullScreenSollazo = view.findViewById(R.id.spread_sollazo_webview)
        sollazoFallbackTv = view.findViewById(R.id.webview_module_fallback_tv)

        fullScreenSollazo.apply {
            settings.javaScriptEnabled = true
            setBackgroundColor(Color.TRANSPARENT);

            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            // Keep page navigation inside the WebView
            webViewClient = WebViewClient()
            // Down position of the current gesture, kept across events by handleTouch's closure.
            var touchDownY: Float = 0f
            var touchDownX: Float = 0f
            fun handleTouch(v: View, event: MotionEvent): Boolean {
                val parent : ViewParent= v.parent
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownY = event.y
                        touchDownX = event.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // A move within 25 px of the down point vertically keeps the parent from
                        // intercepting, so the WebView keeps horizontal drags. Otherwise, a move
                        // within 10 px horizontally lets the parent intercept again. Example:
                        // after a down at (100, 200), a move to (160, 210) blocks the parent, a
                        // move to (105, 260) releases it, and a move to (160, 260) changes
                        // nothing.
                        if(touchDownY - 25f < event.y && event.y < touchDownY + 25f){
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else if (touchDownX - 10f < event.x && event.x < touchDownX + 10f){
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false leaves the event to the WebView's own handling.
                return false
            }
            setOnTouchListener { v, event ->
                handleTouch(v, event)
            }

        }

        // Each missing key becomes an empty string passed to the builder.
        val parentTitle: String = "${sharedPreferences.getString("region", "")}"
        val ressortItem: String = "${sharedPreferences.getString("attrFromQueryString", "")}"
        val ressortSectionItem: String = "${sharedPreferences.getString("attrFromQuerySlotString", "")}"
        val modulePackageName: String = "${sharedPreferences.getString("key", "")}"


        // When offline, nothing is loaded and the fallback text takes the WebView's place.
        if (CheckConnection.isConnected()) {
            sectionToUse
                .builder()
                .activity(requireActivity())
                .webView(fullScreenSollazo)
                .slotAttributes(ressortSectionItem)
                .key(modulePackageName)
                .queryAttributes(ressortItem)
                .region(parentTitle)
                .load()
        } else{
            fullScreenSollazo.setVisibility(View.GONE)
            sollazoFallbackTv.setVisibility(View.VISIBLE)
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {}

    companion object {

        const val EXTRA_SPREAD = "extra_spread"
        const val EXTRA_PROVISIONALS = "extra_provisionals"

        /**
         * The provisionals are passed as an ArrayList so the Bundle can store them as
         * Serializable.
         */
        fun newInstance(spread: Spread, provisionals: ArrayList<ProvisionalItem>): SpreadSollazoFragment {
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_SPREAD, spread)
            bundle.putSerializable(EXTRA_PROVISIONALS, provisionals)
            val fragment = SpreadSollazoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
