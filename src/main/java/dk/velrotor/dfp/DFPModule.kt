/*
 * Shows an Ad Manager ad as one module in a list, either as a custom native template ad or as a
 * plain banner view. updateContent runs updateAd, which reads the ad unit id and template id from
 * the configuration and picks fetchAd for template ads or updateAdContentWithoutTemplate for
 * banners. On a template load, onCustomTemplateAdLoaded stores the ad in nativeAd and shows or
 * refreshes the module. On a banner load, the listener sets adFetched and calls show.
 * bindViewHolder reads that shared state: it hides the container until one of the two paths has
 * succeeded, and a loaded banner takes precedence over a stored template ad.
 */
package dk.velrotor.dfp

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.DFPModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DFPModule(application: Context) : VLModule<DFPViewHolder, DFPModuleConfiguration>() {

    /**
     * Set only by onCustomTemplateAdLoaded when the ad has an image, HTML or headline; read by
     * bindViewHolder, renderTemplateAd and the headline checks.
     */
    var nativeAd: NativeCustomTemplateAd? = null
    /**
     * True only after the banner view's listener reports a load and reset to false on a failed
     * load; it makes bindViewHolder render the banner instead of the template ad.
     */
    private var adFetched: Boolean = false
    /**
     * Assigned in updateAd before either load path runs, so the banner path can read it inside its
     * coroutine.
     */
    private lateinit var adUnitId: String
    /**
     * Null selects the banner path in updateAd.
     */
    private var templateId: String? = null
    /**
     * Created anew on each updateAdContentWithoutTemplate call and attached to adView.
     */
    private lateinit var adListener: AdListener
    private val appContext: Context
    private var viewType = 13
    private val transformationDisplay = TransformationUnitDisplay()
    private val logTag = DFPModule::class.java.simpleName
    private val customerKey = "customer"
    private val folderKey = "folderid"
    /**
     * One banner view per module, built from the application context and reused across every
     * refresh and every bind.
     */
    private val adView = AdManagerAdView(application)


    init {
        appContext = application
    }



    /**
     * Used as the load listener for template requests in fetchAd and called directly from
     * onAdClick. Clicks and opens go to the module's tracking, and every other event is only
     * logged.
     */
    fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdClicked() {
                //Someone has clicked on the ad
                trackAdClicked()
                Logging.info("DFPModule", "** Dfp ad clicked")
            }

            override fun onAdClosed() {
                Logging.info("DFPModule", "** Dfp ad closed")
            }

            /**
             * Only logs; nothing is hidden or retried here, so a failed template load leaves
             * nativeAd as it was.
             */
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                Logging.info("DFPModule", "** DFPModule couldn't load Ad")

                if (errorCode.code == AdRequest.ERROR_CODE_NO_FILL) {
                    // The ad request was successful, but no ad was returned due to lack of ad inventory.
                    Logging.info("DFPModule", "** The ad request was successful, but no ad was returned due to lack of ad inventory.")
                } else if (errorCode.code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    // The ad request was unsuccessful due to network connectivity.
                    Logging.info("DFPModule", "** The ad request was unsuccessful due to network connectivity.")
                } else if (errorCode.code == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    // The ad request was invalid; for instance, the ad unit ID was incorrect.
                    Logging.info("DFPModule", "** The ad request was invalid; for instance, the ad unit ID was incorrect.")
                } else if (errorCode.code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    // Something happened internally; for instance, an invalid response was received from the ad server.
                    Logging.info("DFPModule", "** Something happened internally; for instance, an invalid response was received from the ad server.")
                } else {
                    Logging.info("DFPModule", "** Error. Reason: $errorCode")
                }
            }

            override fun onAdLoaded() {
                Logging.info("DFPModule", "** Dfp ad loaded")
            }

            override fun onAdOpened() {
                trackAdOpened()
                Logging.info("DFPModule", "** Dfp ad opened")
            }
        }
    }

    /**
     * The helpers take the module as a parameter and read or write its private state through it.
     */
    companion object {

        suspend private fun updateAd(module:DFPModule) {
            if (ContextHolder.getInstance().getAppResources().getString(R.string.app_news_url).isNotEmpty() &&
                ContextHolder.getInstance().getAppResources().getString(R.string.app_news_url) != ContextHolder.getInstance().getAppResources().getString(R.string.app_url)
            ) {
            }

            val appVersionName: String = ContextHolder.getInstance().getAppResources().getString(R.string.app_version_name)

            val isQaBuild = appVersionName.contains("vlqa")


            // The unit id and template id are reread on every refresh, so configuration changes
            // take effect at the next updateContent.
            module.adUnitId = module.getConfiguration().getAdUnitId().toString()

            module.templateId  = module.getConfiguration().getTemplateId()

           when {

               // A non-empty unit id with a template id requests a custom template ad. A non-empty
               // unit id without one requests a banner. An empty unit id only logs.
               module.adUnitId.isNotEmpty() && module.templateId != null -> {

                   module.fetchAd(module.appContext, module.adUnitId, module.templateId!!)

               }

               module.adUnitId.isNotEmpty() && module.templateId == null -> {

                   module.updateAdContentWithoutTemplate(module.adUnitId)

               }

            else -> Logging.debug(module, "Make sure you have an ad unit id added " + module.logTag)


        }
        }


         /**
          * Accepts the ad only if it carries something renderable, and only then changes the
          * module's visibility or content.
          */
         fun onCustomTemplateAdLoaded(module:DFPModule, unitId: String, nativeCustomTemplateAd: NativeCustomTemplateAd) {

            Logging.debug(module, "** custom template ad loaded for $unitId")
            val isTab = Screen.isTablet()
            val isLandscape = Screen.isLandscape()
            var img: Uri? = null

            // Candidate image asset names from most to least specific; a phone in portrait tries
            // "portrait_phone", then "any_phone", then "any". The first asset that resolves wins.
            val assetMappings = arrayListOf("${if (isLandscape) "landscape" else "portrait"}_${if (isTab) "tablet" else "phone"}", "any_${if (!isTab) "phone" else "tablet"}", "any")

            loop@ for (assetName in assetMappings) {
                try {
                    // this part raises and exception it the assetname is missing in the ad template
                    val image: NativeAd.Image = nativeCustomTemplateAd.getImage(assetName)
                    img = image.uri
                    break@loop
                } catch (error: NullPointerException) {
                    Logging.debug(
                        module,
                        "** NullPointerException for nativeCustomTemplateAd.getImage(assetName) - for unitId = $unitId + assetName = ${assetName}"
                    )
                }
            }

            // Missing text assets become empty strings, so the emptiness checks below treat absent
            // and blank alike.
            val htmlUrl = nativeCustomTemplateAd.getText("html_url")?.toString().orEmpty()
            val html = nativeCustomTemplateAd.getText("html")?.toString().orEmpty()

            // With no image, no html_url, no html and no Headline, the ad is dropped and the
            // module keeps its previous state.
            if (img == null && TextUtils.isEmpty(htmlUrl) && TextUtils.isEmpty(html) && TextUtils.isEmpty(nativeCustomTemplateAd.getText("Headline"))) {
                Logging.debug(module, "** Ad loaded nothing to display")
            }
            else {
                module.nativeAd = nativeCustomTemplateAd
                // A disabled module stores the ad but is neither shown nor refreshed. A hidden
                // module is shown, and a visible one is asked to rebind.
                if(!module.isDisabled()) {
                    if(module.isHidden()) {
                        module.show()
                    }
                    else {
                        module.notifyChanged()
                    }
                }

                Logging.debug(module, "** Ad needs display")
            }
        }



        /**
         * Records the click three ways: module click tracking with the configured title, the
         * container's asset click using the asset name chosen in renderTemplateAd, and the ad
         * listener's click tracking.
         */
        private fun onAdClick(module: DFPModule, viewHolder:DFPViewHolder, view: View) {
            module.trackModuleClick(module.getConfiguration().getTitle())
            viewHolder.adContainer.onAssetClicked(viewHolder.adContainer.getAssetName().toString())
            module.createAdListener().onAdClicked()
        }
    }



    /**
     * Looks up the value paired with "customer/folderId" in the configured parallel key and value
     * lists. For customer "news" and folder "12", the key "news/12" at index 3 returns the value
     * at index 3. The first matching key wins, and the result is an empty string when there is no
     * match or either list is null.
     */
    fun findTargetingValue(customer: String, folderId:String) : String {
        val key = "$customer/$folderId"
        var value = ""

       val keysList  = (this.getConfiguration() as DFPModuleConfiguration).getTargetingKeys()
       val valuesList  = (this.getConfiguration() as DFPModuleConfiguration).getTargetingValues()

        if (keysList != null && valuesList != null) {
            for ((index, targetKey) in keysList.withIndex()) {
                if (targetKey == key)
                    return valuesList[index]

            }

        }

        return value

    }



    /**
     * Color.parseColor throws on a malformed color string; that is caught and logged, and the text
     * keeps its current color.
     */
    fun applyTitleColor(mTitle: TextView?) {
        try {
            mTitle?.setTextColor(Color.parseColor(getConfiguration().getTitleColor()))
        } catch (e: java.lang.Exception) {
            Logging.debug(this, "Parsing error custom title color module called $logTag")

        }
    }


    override fun onViewAttached(holder: DFPViewHolder) {
    }

    override fun onViewDetached(holder: DFPViewHolder) {
    }

    /**
     * Delegates to updateAd, which only starts the request; the module changes later from the load
     * callbacks.
     */
    override suspend fun updateContent() {
        updateAd(this)
    }

    /**
     * Fills the holder from nativeAd. A resolved image takes priority, then the html_url asset,
     * then the inline html asset. The headline is shown independently of those three.
     */
    fun renderTemplateAd(holder: DFPViewHolder) {

        holder.adContainer.setNativeAd(nativeAd)
        val isTab = Screen.isTablet()
        val isLandscape = Screen.isLandscape()
        var img: NativeAd.Image? = null
        val assetMappings = arrayListOf("${if (isLandscape) "landscape" else "portrait"}_${if (isTab) "tablet" else "phone"}", "any_${if (!isTab) "phone" else "tablet"}", "any")
        // Unlike the loaded callback, a missing asset is skipped here by checking for a null uri.
        // The chosen name is stored on the container so a click reports the same asset.
        loop@ for (assetName in assetMappings) {
            val current = nativeAd?.getImage(assetName)
            if (current?.uri != null) {
                holder.adContainer.setAssetName(assetName)
                img = current
                break@loop
            }
        }

        val htmlUrl = nativeAd?.getText("html_url")?.toString().orEmpty()
        val html = nativeAd?.getText("html")?.toString().orEmpty()

        if (img?.uri != null) {
            holder.webView.setVisibility(View.GONE)
            holder.adImage.setVisibility(View.VISIBLE)
            holder.headline.setVisibility(View.GONE)
            Logging.info("DFPModule", "** ad displaying image ad")
            // Loads the image at its original size and caches the fetched source data on disk.
            Glide.with(holder.adImage.context)
                    .load(img.uri)
                    .apply(RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(holder.adImage)
        } else if (!TextUtils.isEmpty(htmlUrl)) {
            holder.adImage.setVisibility(View.GONE)
            holder.webView.setVisibility(View.VISIBLE)
            holder.headline.setVisibility(View.GONE)
            Logging.info("DFPModule", "** ad displaying html url")
            holder.adContainer.setAssetName("html_url")
            holder.webView.loadUrl(htmlUrl)
        } else if (!TextUtils.isEmpty(html)) {
            holder.adImage.setVisibility(View.GONE)
            holder.webView.setVisibility(View.VISIBLE)
            holder.headline.setVisibility(View.GONE)
            Logging.info("DFPModule", "** ad displaying html")
            holder.adContainer.setAssetName("html")
            // The HTML is sent base64-encoded with the matching encoding argument, so the WebView
            // decodes it and the markup needs no percent-escaping.
            holder.webView.loadData(Base64.encodeToString(html.toByteArray(), Base64.NO_PADDING), "text/html", "base64")
        }


        // The headline runs after the media branches and overrides their GONE setting whenever the
        // Headline text is non-empty.
        if (!TextUtils.isEmpty(nativeAd?.getText("Headline"))) {
            Logging.info("DFPModule", "** ad displaying headline")
            holder.headline.setText(nativeAd?.getText("Headline"))
            holder.headline.setVisibility(View.VISIBLE)
        } else {
            holder.headline.setVisibility(View.GONE)
        }

        holder.adContainer.displayAd()
        // The tag marks the container as having rendered an ad.
        holder.adContainer.setTag("SUCCESS")
    }




    /**
     * Attaches the shared adView on the main thread. If the view already has a parent, for example
     * after the holder is rebound, addView throws IllegalStateException, which is logged, and the
     * container is still not shown again.
     */
    fun showAdViewWithoutTemplateId(holder: DFPViewHolder) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                holder.adContainer.addView(adView)
                holder.adContainer.displayAd()
            }catch (ex: IllegalStateException) {
                L.debug(logTag, "IllegalStateException: $ex")
            }
        }
    }

    fun fetchAd(context: Context, unitId: String, templateId:String) {
        Logging.debug(this, "** fetch ad for $unitId for $templateId")


        // Image assets are requested as URLs so the renderers can read each image's uri.
        val adLoader = AdLoader.Builder(context, unitId)
            .forCustomTemplateAd(templateId, { nativeAd ->

                onCustomTemplateAdLoaded(this ,unitId, nativeAd)

            }, null)
            .withAdListener(createAdListener())
            .withNativeAdOptions(NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true).build())
            .build()
        val adRequestBuilder = AdManagerAdRequest.Builder()

        val articleTabbarItemConfiguration = getTabbarItemConfiguration()

        // The region selected for this module's tab bar id is compared with each configured
        // region's id. If several regions match, the last one wins.
        val targetType = UserConfig.getSelectedRegionId(articleTabbarItemConfiguration?.tabbarId.toString())

        val myRegionArray = articleTabbarItemConfiguration?.regions

        var targetingAttributes:MutableList<String> = mutableListOf()

        // Loop through and match the region definitions with the current region in use
        myRegionArray?.forEach { regionArray ->
            if (regionArray.id == targetType) {
                targetingAttributes = regionArray.getTargets().orEmpty().toMutableList()
            }
        }

        // Get the targeting key values associated with the current article region; a region
        // without targets gives "", so no customer or folder targeting is added
        val targetstring = targetingAttributes.firstOrNull() ?: ""

        // The split is on the first slash. "news/12" gives customer "news" and folder "12", and
        // "a/b/c" gives customer "a" and folder "b/c". A target without a slash adds no targeting
        // at all.
        val indexOfSlash = targetstring.indexOf("/")

        if (indexOfSlash >= 0) {
            val customTarget = targetstring.substring(0, indexOfSlash)
            val folderTarget = targetstring.substring(indexOfSlash + 1)

            adRequestBuilder.addCustomTargeting(customerKey, customTarget)
            adRequestBuilder.addCustomTargeting(folderKey, folderTarget)

            val targetingKey = getConfiguration().getTargetingKey()

            // The extra targeting pair is sent only when a non-empty key is configured, and its
            // value can still be an empty string when findTargetingValue finds no match.
            if (targetingKey != null) {
                if (targetingKey != ""){
                    adRequestBuilder.addCustomTargeting(targetingKey,  findTargetingValue(customTarget,folderTarget))
                }
            }
        }


        // When the user has turned off personalised ads, the request carries the npa extra through
        // the AdMob adapter.
        if (!AppPrefs.getInstance().isPersonalisedAdsEnabled()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequestBuilder.addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                extras
            )
        }
        adLoader.loadAd(adRequestBuilder.build())
    }
    /**
     * Applies the configured size, font and dp margins only to a title that has text, and keeps
     * the existing right margin. Any failure, including layout params that are not margin params,
     * is logged and leaves the style partly applied.
     */
    fun applyTitleStyle(textView: TextView) {
        try {
            if (!textView.text.isNullOrEmpty()) {
                textView.setTextSize(getConfiguration().getTitleSize().toFloat())
                if (getConfiguration().getTitleFont().length > 0) {
                    val fonts = LocalFonts()
                    fonts.applyLocalFont(textView.context, getConfiguration().getTitleFont(), textView)
                }
                val lp = textView.layoutParams as ViewGroup.MarginLayoutParams
                lp.setMargins(
                    transformationDisplay.dpToPixels(
                        getConfiguration().getTitleMarginLeft()
                    ), transformationDisplay.dpToPixels(
                        getConfiguration().getTitleMarginTop()
                    ), (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin
                        ?: 0, transformationDisplay.dpToPixels(
                        getConfiguration().getTitleMarginBottom()
                    )
                )
                textView.layoutParams = lp
            }
        } catch (e: java.lang.Exception) {
            Logging.debug(this, "Parsing custom title error section module")
        }

    }

    /**
     * Requests a banner into the shared adView, and a successful load makes the module visible
     * through show.
     */
    fun updateAdContentWithoutTemplate(unitId: String) {

        adListener = object: AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                L.debug(logTag, "Failed to fetch ad for $unitId")
                adFetched = false
            }

            override fun onAdLoaded() {
                L.debug(logTag, "Ad fetched for $unitId")
                adFetched = true
                show()
            }
        }

        // The medium rectangle is the default size; a custom size is used only when both width and
        // height are configured.
        var adSize: AdSize = AdSize.MEDIUM_RECTANGLE
        // passing explicit width and height for the AdSize if provided
        if (getConfiguration().getAdHeight() != null && getConfiguration().getAdWidth() != null) {
            adSize = AdSize(getConfiguration().getAdWidth()!!, getConfiguration().getAdHeight()!!)
        }

        // The view is configured on the main thread. The unit id is assigned only while the view
        // has none, so later refreshes keep the first id and reload the same view.
        CoroutineScope(Dispatchers.Main).launch {
            if (adView.adUnitId.isNullOrEmpty()) adView.adUnitId = adUnitId
            adView.adListener = adListener
            adView.setAdSizes(adSize)
            val adRequest = AdManagerAdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }



    /**
     * Runs on every bind: it sets WebView settings and the click handler, hides the container
     * while nothing has loaded, then styles the module and renders either the banner or the
     * template ad.
     */
    override fun bindViewHolder(viewHolder: DFPViewHolder, i: Int) {
        
        val webSettings = viewHolder.webView.settings
        // The ad WebView gets no file or content provider access.
        webSettings.allowFileAccess = false
        viewHolder.webView.settings.allowContentAccess = false

        viewHolder.adContainer.setOnClickListener { view ->
            onAdClick(this, viewHolder, view)
        }

        // Returns before any styling, so the background and title are applied only once an ad
        // exists.
        if(nativeAd == null && !adFetched) {
            viewHolder.adContainer.setVisibility(View.GONE)
            return
        }

        //set a background when available for the module
        if (!getConfiguration().getBackgroundColor().isNullOrEmpty()) {
            try {
                viewHolder.moduleContainer.setBackgroundColor(Color.parseColor(getConfiguration().getBackgroundColor()))
            }
            catch (e: IllegalArgumentException) {
                Logging.debug(this, "Parsing color error publication module")
            }
        }

        //set a title when available for the module
        if (getConfiguration().getTitle() != null) {
            viewHolder.moduleTitle.text = getConfiguration().getTitle()

            // The title is only ever made visible here, never hidden, so an empty title keeps
            // whatever visibility the layout gave it.
            if (!getConfiguration().getTitle()?.isNullOrEmpty()!!) {
                viewHolder.moduleTitle.visibility = View.VISIBLE
            }
            //set custom title styling
            applyTitleStyle(viewHolder.moduleTitle)

            // Runs after applyTitleStyle so the configured color is applied last.
            applyTitleColor(viewHolder.moduleTitle) //Overrides font color

        }

        // A loaded banner wins even when nativeAd is also set; the WebView and headline are hidden
        // so only the banner shows.
        if (adFetched) {
            showAdViewWithoutTemplateId(viewHolder)
            viewHolder.adContainer.setVisibility(View.VISIBLE)
            viewHolder.webView.setVisibility(View.GONE)
            viewHolder.headline.setVisibility(View.GONE)
        }
        else {
            renderTemplateAd(viewHolder)
        }
    }

    override fun createViewHolder(
            inflater: LayoutInflater,
            viewGroup: ViewGroup
    ): DFPViewHolder {
        // Inflated without attaching, since the list attaches the item view itself.
        val item =
                inflater.inflate(R.layout.view_dfp_module, viewGroup, false)
        return DFPViewHolder(item)
    }

    /**
     * Returns the fixed viewType field.
     */
    override fun getViewType(): Int = viewType

}
