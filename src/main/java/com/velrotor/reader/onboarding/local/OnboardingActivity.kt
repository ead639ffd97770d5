/*
 * Runs the local onboarding slider. It takes the page count from an integer resource, feeds that
 * many identical slide layouts to a ViewPager through SliderAdapter, and keeps a row of dot
 * indicators and the previous and next buttons in step with the selected page. Skip, or next on
 * the last page, stores the onboarding state, opens the home screen and finishes. With zero pages,
 * onCreate takes the same exit path without building the pager. init must run before
 * setupViewPager, since the pager takes the adapter that init creates.
 */
package com.velrotor.reader.onboarding.local

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.onboarding.util.OnBoardingUtil
import com.velrotor.reader.utilities.ActivityUtility

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class OnboardingActivity : Hilt_OnboardingActivity() {

    companion object {
        private val logTag = OnboardingActivity::class.java.simpleName
    }

    @JvmField
    @Inject
    var navigator: Navigator? = null

    // Get the app resources to be able to fetch the local onboarding page resources
    @Inject
    lateinit var appResources: AppResources

    private lateinit var sliderAdapter: SliderAdapter

    // Indicator
    private lateinit var pageDots: Array<TextView?>

    // Control views
    private var previousButton: Button? = null
    private var nextButton: Button? = null
    private var skipButton: TextView? = null
    private var viewPager: ViewPager? = null
    private var dotsContainer: LinearLayout? = null

    /**
     * Holds one entry per page; its size is the page count used by the dots, the button labels and
     * the next-button bound.
     */
    private val layoutIds = ArrayList<Int>()

    // Flow handling methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        initializeViews()
        populateLayoutIds()

        // A count of zero or less leaves the list empty, since 1..number is then an empty range.
        if (layoutIds.size > 0) {
            init()
            setupViewPager()
            setupButtons()
        } else {
            Log.e(logTag, "Close the onboarding page because there are no pages detected." +
                    "Please re-check the variable called onboarding_number_of_pages")
            // Save the state of the onboarding page
            OnBoardingUtil.storeOnboardingState(appResources)
            // Launches the home screen
            ActivityUtility.startHomeActivity(this)
            // Close the activity
            finish()
        }
    }

    private fun initializeViews() {
        previousButton = findViewById(R.id.previous_button)
        nextButton = findViewById(R.id.next_button)
        skipButton = findViewById(R.id.skip_button)
        viewPager = findViewById(R.id.slider_view_pager)
        dotsContainer = findViewById(R.id.dots_layout)
    }

    // Creates the slider adapter for the onboarding pages
    fun init() {
        sliderAdapter = SliderAdapter(this@OnboardingActivity, layoutIds, appResources)
    }

    private fun populateLayoutIds() {
        // Every page uses the same slide layout; SliderAdapter varies the content by page number.
        val number = appResources.getInteger(R.integer.onboarding_number_of_pages)
        for (i in 1..number) {
            layoutIds.add(R.layout.onboarding_slide)
        }
    }

    private fun setupViewPager() {
        // The page listener is attached only after this, so the first page gets its dots from this
        // call.
        updatePageDots(0)
        setupSkipButton()
        val pager = viewPager!!
        pager.adapter = sliderAdapter
        pager.addOnPageChangeListener(sliderChangeListener)
    }

    private fun setupSkipButton() {
        skipButton?.text = appResources.getString(R.string.onboarding_skip)
        skipButton?.setOnClickListener { view -> onSkipClicked(view) }
    }

    private fun setupButtons() {
        previousButton?.setOnClickListener { view -> onPreviousClicked(view) }
        nextButton?.setOnClickListener { view -> onNextClicked(view) }
    }

    private fun finishOnboarding() {
        OnBoardingUtil.storeOnboardingState(appResources)
        ActivityUtility.startHomeActivity(this)
        finish()
    }

    // Page change Listener
    private val sliderChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {
            updatePageDots(position)
            // Last item in the onboarding pages
            if (position == layoutIds.size - 1) {
                previousButton?.visibility = View.VISIBLE
                nextButton?.text = appResources.getString(R.string.onboarding_finish)
            } else if (position == 0) {
                previousButton?.visibility = View.INVISIBLE
                nextButton?.text = appResources.getString(R.string.onboarding_next)
            } else {
                previousButton?.visibility = View.VISIBLE
                nextButton?.text = appResources.getString(R.string.onboarding_next)
            }
        }
    }

    // Pagination methods
    private fun updatePageDots(pageIndex: Int) {
        // The dots are rebuilt on every call: the array is reallocated, the container cleared, and
        // every dot re-added as inactive before the selected one is recolored.
        pageDots = arrayOfNulls(layoutIds.size)
        // clear and add dots
        dotsContainer?.removeAllViews()
        for (index in pageDots.indices) {
            pageDots[index] = TextView(this)
            pageDots[index]?.text = Html.fromHtml("&#8226;")
            pageDots[index]?.textSize = 45f
            pageDots[index]?.setTextColor(appResources.getColor(R.color.onboarding_dot_inactive))
            dotsContainer?.addView(pageDots[index])
        }
        // Guards an empty page list, where pageIndex 0 would be out of bounds.
        if (pageDots.isNotEmpty()) {
            pageDots[pageIndex]?.setTextColor(appResources.getColor(R.color.onboarding_dot_active))
        }
    }

    private fun onNextClicked(view: View?) {
        // Example with 3 pages: from index 1 the target is 2 and the pager moves; from index 2 the
        // target 3 is not below 3, so onboarding finishes.
        val targetPageIndex = getTargetPageIndex(1)
        if (targetPageIndex < layoutIds.size) {
            viewPager?.setCurrentItem(targetPageIndex, true)
        } else {
            finishOnboarding()
        }
    }

    private fun onPreviousClicked(view: View?) {
        // A step of 0 returns the current index, so the target is one page back; on page 0 this
        // button is invisible.
        val targetPageIndex = getTargetPageIndex(0)
        viewPager?.setCurrentItem(targetPageIndex - 1, true)
    }

    private fun onSkipClicked(view: View?) {
        finishOnboarding()
    }

    private fun getTargetPageIndex(step: Int): Int {
        return viewPager!!.currentItem + step
    }
}
