package dk.velrotor.dfp

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.velrotor.reader.dfp.NativeCustomAdView

/**
 * The ad card's ad: a click on it counts as a click on its asset, and showing it counts as an
 * impression.
 */
class DfpAdContainer(context: Context, attrs: AttributeSet?) : NativeCustomAdView(context, attrs) {
    override fun getAssetName(): String? = super.getAssetName()

    fun onAssetClicked(assetName: String) {
        performClick(assetName)
    }

    fun displayAd() {
        visibility = View.VISIBLE
        recordImpression()
    }
}
