/*
 * Supplies onboarding pages to a ViewPager. Each position inflates its layout, fills it from
 * resources looked up by name with the one-based page number, and adds it to the container. A page
 * with no matching title, text or image resource keeps what its layout defines. A boolean resource
 * switches every page to image-only.
 */
package com.velrotor.reader.onboarding.local

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

class SliderAdapter(
    private val context: Context,
    private val layouts: ArrayList<Int>,
    private val appResources: AppResources
) : PagerAdapter() {

    companion object {
        private val logTag = SliderAdapter::class.java.simpleName
    }

    private lateinit var layoutInflater: LayoutInflater

    override fun getCount(): Int {
        return layouts.size
    }

    /**
     * instantiateItem returns the page view itself as the key object, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The inflater is fetched again each time a page is created, before it is used.
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(layouts[position], container, false)
        bindPage(view, position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key object is the inflated view, so it can be removed directly.
        container.removeView(`object` as View)
    }

    private fun bindPage(view: View, position: Int) {
        // hooks
        val pageTitle: TextView = view.findViewById(R.id.onboarding_title)
        val pageDescription: TextView = view.findViewById(R.id.onboarding_text)
        val pageImage: ImageView = view.findViewById(R.id.onboarding_image)
        val pageArrow: ImageView = view.findViewById(R.id.arrows_view)

        // Sets the onboarding image
        val pageNumber = position + 1
        // Example: position 2 gives page number 3, so the lookups are ic_onboarding_image_3,
        // onboarding_title_3 and onboarding_text_3.
        setSliderImage(pageImage, pageNumber)

        // Sets the page title and description
        bindPageContent(pageTitle, pageDescription, pageArrow, pageNumber)
    }

    private fun bindPageContent(pageTitle: TextView, pageDescription: TextView, pageArrow: ImageView, pageNumber: Int) {
        // In image-only mode the title, description and arrow are hidden on every page.
        if (appResources.getBoolean(R.bool.onboarding_image_only)) {
            pageTitle.visibility = View.GONE
            pageDescription.visibility = View.GONE
            pageArrow.visibility = View.GONE
        } else {
            pageTitle.visibility = View.VISIBLE
            pageDescription.visibility = View.VISIBLE
            val title = findResourceId("onboarding_title_$pageNumber", "string")
            if (title != null) {
                pageTitle.text = appResources.getString(title)
            }
            val description = findResourceId("onboarding_text_$pageNumber", "string")
            if (description != null) {
                pageDescription.text = appResources.getString(description)
            }

            // Only page 1 shows the arrow; INVISIBLE on later pages keeps its space in the layout.
            if (pageNumber < 2) {
                pageArrow.visibility = View.VISIBLE
            } else {
                pageArrow.visibility = View.INVISIBLE
            }
        }
    }

    private fun setSliderImage(imageView: ImageView, pageNumber: Int) {
        val image = findResourceId("ic_onboarding_image_$pageNumber", "drawable")
        if (image != null) {
            imageView.setImageResource(image)
        }
    }

    private fun findResourceId(nameResource: String, typeResource: String): Int? {
        return try {
            val id = appResources.getIdentifier(nameResource, typeResource, appResources.getPackageName())
            // An id of 0 means no such resource; it is returned as null, like a lookup error, so
            // callers skip binding.
            if (id != 0) {
                return id
            }
            null
        } catch (e: Exception) {
            Log.e(logTag, "Error on finding the onboarding resource called " + nameResource + "with the type " + typeResource)
            null
        }
    }
}
