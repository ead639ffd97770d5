/*
 * Shows one kiosk tab's pages in a ViewPager2 linked to a TabLayout, with an optional region
 * picker that reloads the pages for the chosen region. onViewCreated reads the
 * TabbarItemConfiguration argument, resolves the selected region through UserConfig, builds a
 * PagesAdapter in loadPages and attaches a TabLayoutMediator. onResume reloads stale content and
 * then applies deep-link parameters taken from the hosting BaseKtActivity. A region change
 * persists the region id, re-registers push titles, fades the pager out and rebuilds the adapter
 * once the fade ends. selectedTabIndex and initialLoad live in the companion object, so every
 * instance shares them and they outlive view recreation.
 */
package dk.velrotor.news_modules

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.model.config.toJSONObjectList
import com.velrotor.reader.base.model.json.configuration.PagesItemConfiguration
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.types.DefaultModuleUtil
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.tabbarType
import com.velrotor.reader.base.view.RegionPickerPopupView
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.utilities.AdUtility

import java.io.Serializable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModulesPagesContainer : BaseFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Implemented by the hosting context; clicks on the info button are forwarded here.
     */
    interface InfoButtonListener {
        fun onInfoButtonClicked()
    }

    companion object {
        /**
         * Shared by all instances; while true, the next onViewCreated forces the first tab.
         */
        private var initialLoad = true

        fun updateInitialLoad(value: Boolean) {
            initialLoad = value
        }

        /**
         * Every new instance sets initialLoad back to true, so its first view starts on tab 0 even
         * if an earlier instance left selectedTabIndex elsewhere. The configuration is read back
         * from the same key with getSerializable in onViewCreated.
         */
        fun newInstance(configuration: TabbarItemConfiguration) =
            ModulesPagesContainer().apply {
                updateInitialLoad(true)
                arguments = bundleOf("configuration.key" to configuration)
            }

        /**
         * onPause writes the pager position here, and onTabSelected and the region picker update
         * it. loadPages selects it unless a state restore is running.
         */
        private var selectedTabIndex = 0
    }

    private val tabbarConfiguration = AppConfig.getInstance().tabbarConfiguration

    private lateinit var pages: List<PagesItemConfiguration>
    private var listener: InfoButtonListener? = null
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var infoButton: ImageView
    private var regionPickerButton: ImageView? = null
    private var selectedRegion: RegionItemConfiguration? = null
    private var lastLoadTime: Long = 0

    /**
     * Set just before the first loadPages in onViewCreated so that call skips its own tab
     * selection. loadPages clears it, so only that first load is affected.
     */
    private var restoringState = false

    private var adapter: PagesAdapter? = null

    /**
     * Raw bundle argument; each use casts it to TabbarItemConfiguration.
     */
    private var configuration: Serializable? = null

    /**
     * Walks every tabbar item in the app config, not only this kiosk. Each item with an infoButton
     * sets the icon again, so the last such item's drawable is the one shown.
     */
    private fun setupInfoButton() {
        for (tab in tabbarConfiguration.items) {
            tab.infoButton?.let {
                val infoButtonResource = appResources.getIdentifier(
                    tab.infoButton?.icon!!,
                    "drawable",
                    requireActivity().packageName
                )
                infoButton.setImageResource(infoButtonResource)
            }
        }
    }

    private var regionPickerPopup: RegionPickerPopupView? = null
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Precondition: this kiosk must have regions, or InvalidConfigurationException is thrown. When
     * the stored id matches no region, the last region is chosen and saved. For example, with
     * region ids [3, 7] and a stored 5, region 7 becomes selected and persisted. The picker button
     * is shown only for more than one region.
     */
    private fun setupRegions(tabbarItemConfiguration: TabbarItemConfiguration, usableView: View) {
        val regions = tabbarItemConfiguration.regions ?: throw InvalidConfigurationException(
            "Kiosk with tabbar id ${tabbarItemConfiguration.tabbarId} don't have any regions configurated."
        )
        val regionIdFromStore = UserConfig.getSelectedRegionId("${tabbarItemConfiguration.tabbarId}")
        selectedRegion = regions.find { it.id == regionIdFromStore }

        if (selectedRegion == null) {
            selectedRegion = regions.last()
            regions.last().id?.let {
                UserConfig.setSelectedRegionId(it, "${tabbarItemConfiguration.tabbarId}")
            }
        }

        registerPushNotificationTitles()

        if (regions.size > 1) {
            setupRegionPickerButton(usableView, regions)
        } else {
            hideRegionPickerButton(usableView)
        }

    }

    /**
     * The safe cast leaves regionPickerButton null when the layout has no such ImageView, and then
     * nothing is hidden.
     */
    private fun hideRegionPickerButton(view: View) {
        regionPickerButton = view.findViewById<View>(R.id.region_picker_button) as? ImageView
        regionPickerButton?.visibility = View.GONE
    }

    /**
     * Takes the first object of the raw JSON tabbars array and reads the value of its first key as
     * the list of tab objects. For each kiosk tab, it appends the "titles" array of the region the
     * user selected, as JSON text.
     */
    open fun getPushNotificationTitles(): String {
        var kioskTitles = ""

        val defaultTabbar = AppConfig.getInstance().jsonConfiguration.tabbars.getJSONObject(0)?.toJSONArray(
            AppConfig.getInstance().jsonConfiguration.tabbars.getJSONObject(0)?.names()
        )?.getJSONArray(0)

        // Collects the titles of the region the user selected in every kiosk tab
        defaultTabbar?.toJSONObjectList()?.asSequence()?.filter {
            it.tabbarType() == "kiosk"
        }?.forEach {
            val userSelectedRegion =
                UserConfig.getSelectedRegionId(it.getString("tabbar_id"))
            val selectedRegionTitles = it.getJSONArray("regions").toJSONObjectList()
                .asSequence()
                .filter {
                    it.getInt("id") == userSelectedRegion
                }.firstOrNull()
            if (selectedRegionTitles != null) {
                // Appending a JSONArray to a String appends its JSON text, such as ["A","B"].
                kioskTitles += selectedRegionTitles.getJSONArray("titles")
            }
        }

        // Turns the concatenated arrays into one comma list. ["A","B"]["C"] becomes ["A","B,C"],
        // then A","B,C"], then A","B,C, and finally A,B,C. With no matching kiosk, the result is
        // an empty string.
        return kioskTitles.replace("\\", "")
            .replace("\"][\"", ",")
            .replace("[\"", "")
            .replace("\"]", "")
            .replace("\",\"", ",")
    }

    private var goTo: String? = null
    private var title: String? = null
    /**
     * Builds a fresh adapter from the filtered pages on the child FragmentManager and the view
     * lifecycle, so it may only run while the view exists. The Fade starts before the adapter swap
     * so the swap animates.
     */
    private fun loadPages(configuration: TabbarItemConfiguration, region: RegionItemConfiguration?) {
        lastLoadTime = System.currentTimeMillis()
        adapter = PagesAdapter(
            childFragmentManager,
            viewLifecycleOwner.lifecycle,
            filterPages(configuration),
            region,
            configuration
        )

        TransitionManager.beginDelayedTransition(viewPager, Fade(Fade.IN))
        viewPager.adapter = adapter

        if (!restoringState) {
            tabLayout.getTabAt(selectedTabIndex)?.select()
            viewPager.setCurrentItem(selectedTabIndex, false)
        }

        restoringState = false
    }

    /**
     * Runs on the Default dispatcher in the fragment's lifecycleScope, so it is cancelled when the
     * fragment is destroyed.
     */
    private fun executeLoadAds() {
        lifecycleScope.launch(Dispatchers.Default) {
            AdUtility.loadAds(AdUtility.getAdConfiguration())
        }
    }

    /**
     * On phones, the configuration's own list is returned. On tablets, a new list is returned:
     * pages [Front, Mobile (VLModuleMobileEdition), Archive] give [Front, Archive]. The adapter
     * and the tab titles both use this list, so their positions line up.
     */
    fun filterPages(tabbarItemConfiguration: TabbarItemConfiguration): List<PagesItemConfiguration> {
        var pageList = tabbarItemConfiguration.pages as MutableList<PagesItemConfiguration>
        val filteredPages = ArrayList<PagesItemConfiguration>()
        // On tablets, pages holding the mobile edition module are left out
        if (Screen.isTablet()) {
            for (page in pageList) {
                var hasMobileEdition = false
                page.modules?.forEach {
                    if (it.moduleId != null && it.moduleId == "VLModuleMobileEdition") {
                        hasMobileEdition = true
                    }
                }
                if (!hasMobileEdition) {
                    filteredPages.add(page)
                }
            }
            pageList = filteredPages
        }
        return pageList
    }

    /**
     * Forwarded to onTabSelected, which ignores the stored position. A reselect therefore does
     * nothing unless selectedTabIndex differs from the tab.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        onTabSelected(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // Only an actual change is persisted under "selected_top_tab" and moves the pager,
            // without animation.
            if (it.position != selectedTabIndex) {
                selectedTabIndex = it.position
                ReaderPreferenceUtilities.putInt(
                    "selected_top_tab",
                    selectedTabIndex
                )
                viewPager.setCurrentItem(selectedTabIndex, false)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A plain cast, so a host context that does not implement InfoButtonListener makes
        // onAttach throw ClassCastException.
        listener = context as InfoButtonListener
    }

    override fun onPause() {
        super.onPause()
        // Falls back to 0 when reading the pager throws, for example when viewPager was never
        // initialized.
        selectedTabIndex = try {
            viewPager.currentItem
        } catch (e: Exception) {
            Logging.debug(this, "Unknown tab selected")
            0
        }
        // Closes the picker so it does not stay open over a paused screen.
        regionPickerPopup?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.adapter = null
        restoringState = false
    }

    /**
     * Steps run in this order: an optional reload, a reset to tab 0, the persisted
     * "selected_top_tab" position, the deep-link title and goto, and finally the kioskcontainer
     * index.
     */
    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()

        viewPager.requestFocus()

        // Reload when the kiosk was last loaded more than five minutes ago
        if (now - lastLoadTime > 300000L) {
            Logging.debug(this, "** ModulesPagesContainer onResume : reload kiosk")
            // Dispatchers.Main posts the block, so the reload runs after onResume has returned.
            lifecycleScope.launch(Dispatchers.Main) {
                adapter = null
                viewPager.adapter = null
                loadPages(configuration as TabbarItemConfiguration, selectedRegion)
            }
        } else {
            Logging.debug(
                this,
                "** ModulesPagesContainer onResume : did not reload kiosk - recently updated"
            )
            // An IllegalStateException from setCurrentItem is ignored, leaving the pager where it
            // was.
            try {
                selectedTabIndex = 0
                viewPager.setCurrentItem(
                    selectedTabIndex,
                    false
                )
            } catch (e: IllegalStateException) {

            }
        }

        // Restores the position saved in onTabSelected, defaulting to the first tab.
        viewPager.setCurrentItem(
            ReaderPreferenceUtilities.getInt(
                "selected_top_tab",
                0
            ), false
        )

        // A deep-link title selects, persists and reloads the region whose titles contain it.
        // break only leaves the titles loop, so the forEach still checks the remaining regions.
        title = (activity as BaseKtActivity).deepLinkParameters["title"]

        if (title != null && title!!.isNotEmpty()) {
            (configuration as TabbarItemConfiguration).regions?.forEach { region ->
                region.titles?.let { titles ->
                    for (title in titles) {
                        if (title == this.title) {
                            selectedRegion = region
                            region.id?.let { regionId ->
                                (configuration as TabbarItemConfiguration).tabbarId?.let { tabbarId ->
                                    UserConfig.setSelectedRegionId(regionId, tabbarId.toString())
                                }
                            }
                            lifecycleScope.launch(Dispatchers.Main) {
                                adapter = null
                                viewPager.adapter = null
                                loadPages(configuration as TabbarItemConfiguration, selectedRegion)
                            }
                            break
                        }
                    }
                }
            }

            // goto is read only when a title parameter is present. "archive" looks for a module id
            // containing "VLModuleArchive". The loop keeps going over all pages, so the last
            // matching page's tab is selected, which also fires onTabSelected.
            goTo = (activity as BaseKtActivity).deepLinkParameters["goto"]
            if (goTo != null && goTo!!.isNotEmpty()) {

                when (goTo) {
                    "archive", "search" -> {
                        val currentPages = filterPages(configuration as TabbarItemConfiguration)
                        currentPages.forEach { page ->
                            page.modules?.let { modules ->
                                for (module in modules) {
                                    if (module.moduleId.contains("VLModule" + goTo!!.replaceFirstChar { it.uppercase() })) {
                                        selectedTabIndex = currentPages.indexOf(page)
                                        val tab = tabLayout.getTabAt(selectedTabIndex)
                                        tabLayout.selectTab(tab)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }

            }

            (activity as BaseKtActivity).clearDeepLinkParameters()
            // Cleared so the title branch is not taken again on a later resume.
            title = null
        }


        // Applied on every resume until cleared. parseInt throws NumberFormatException for a
        // non-numeric value. The index moves the pager only when it is below itemCount. The
        // parameters are cleared whenever an adapter exists, whether or not the index was in
        // range.
        val kioskContainer = (activity as BaseKtActivity).deepLinkParameters["kioskcontainer"]
        if (kioskContainer != null) {
            val selectIndex = Integer.parseInt(kioskContainer)
            adapter?.let {
                if (it.itemCount > selectIndex) {
                    viewPager.setCurrentItem(selectIndex)
                    (activity as BaseKtActivity).clearDeepLinkParameters()
                }
                (activity as BaseKtActivity).clearDeepLinkParameters()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both layouts must contain the view ids looked up in onViewCreated and
        // setupRegionPickerButton.
        return if (ContextHolder.getInstance().appResources.getBoolean(R.bool.kiosk_alternative_layout)) {
            inflater.inflate(R.layout.fragment_modules_pages_container_alternative, container, false)
        } else {
            inflater.inflate(R.layout.fragment_modules_pages_container, container, false)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configuration = arguments?.getSerializable("configuration.key")

        // Holds only the "REGION_PICKER" flag, which marks the automatic picker opening as done.
        sharedPreferences =
            requireContext().getSharedPreferences("REGION_PICKER", Context.MODE_PRIVATE)

        restoringState = true
        configuration?.let {
            infoButton = view.findViewById(R.id.kiosk_info_button)
            viewPager = view.findViewById(R.id.modules_view_pager)
            tabLayout = view.findViewById(R.id.module_pages_tab_layout)
            // Swiping is off, so pages change only through the tabs or code.
            viewPager.isUserInputEnabled = false
            // Keeps up to six pages on each side of the current one alive.
            viewPager.offscreenPageLimit = 6

            val kioskConfiguration = it as TabbarItemConfiguration

            setupInfoButton()
            // setupRegions must run before loadPages because it sets selectedRegion and throws
            // when the kiosk has no regions.
            setupRegions(kioskConfiguration, view)
            loadPages(kioskConfiguration, selectedRegion)
            pages = filterPages(kioskConfiguration)

            // The first view after newInstance starts on tab 0. Later recreations keep the shared
            // index.
            if (initialLoad) {
                selectedTabIndex = 0
                initialLoad = false
            }
            if (selectedTabIndex != 0)
                viewPager.setCurrentItem(selectedTabIndex)
            TabLayoutMediator(
                tabLayout,
                viewPager
            ) { tab, position ->
                try {
                    // Titles come from the first module of each page. Any exception, such as null
                    // or empty modules, falls back to the page title. A null result from
                    // getModuleTitle leaves the tab text unset.
                    val tabTitle = DefaultModuleUtil(appResources).getModuleTitle(
                        pages[position].modules!![0].moduleId,
                        pages[position].title
                    )
                    if (tabTitle != null) {
                        tab.text = tabTitle
                    }
                } catch (e: Exception) {
                    tab.text = pages[position].title
                }
            }.attach()
            infoButton.setOnClickListener {
                listener?.onInfoButtonClicked()
            }
        }

        // Registered outside the configuration block, so it relies on tabLayout having been set
        // inside it.
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * firstInstallTime equals lastUpdateTime only for an install that has never been updated. Only
     * that case opens the picker automatically. An updated install just sets the flag.
     */
    private fun setupRegionPickerButton(view: View, regions: List<RegionItemConfiguration>) {
        regionPickerButton = view.findViewById<View>(R.id.region_picker_button) as? ImageView

        val firstInstallTime = context!!.packageManager.getPackageInfo(
            context!!.packageName,
            0
        ).firstInstallTime

        val lastUpdateTime = context!!.packageManager.getPackageInfo(
            context!!.packageName,
            0
        ).lastUpdateTime

        var isRegionPickerShown = sharedPreferences.getBoolean(
            "REGION_PICKER",
            false
        )

        regionPickerButton!!.visibility = View.VISIBLE

        if (!isRegionPickerShown) {
            if (firstInstallTime != lastUpdateTime) {
                sharedPreferences.edit().putBoolean("REGION_PICKER", true).apply()
            } else {
                // Fresh install: open the region picker once by itself
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    // The job runs in the view lifecycle scope. If the view is destroyed within
                    // this 1000 ms, the flag stays unset and the next setup tries again.
                    delay(1000)
                    withContext(Dispatchers.Main) {
                        // Fires the click listener set below, which is already assigned by the
                        // time the delay ends.
                        regionPickerButton!!.performClick()
                        regionPickerButton!!.isPressed = true

                        sharedPreferences.edit().putBoolean("REGION_PICKER", true).apply()
                    }
                }
            }
        }

        regionPickerButton?.setOnClickListener {
            showRegionPickerView(regions)
        }
    }

    private fun showRegionPickerView(regions: List<RegionItemConfiguration>) {
        // Each call creates a new popup and starts a new collector of its flow in the fragment's
        // lifecycleScope.
        regionPickerPopup = RegionPickerPopupView(requireContext(), appResources)

        regionPickerPopup?.show(regionPickerButton!!, regions, selectedRegion)


        regionPickerPopup?.selectedRegionFlow?.onEach {
            // Re-choosing the current region only dismisses the popup.
            if (selectedRegion != it) {
                val previousRegion = selectedRegion
                selectedRegion = it
                // The adapter and selectedRegion change before the network check. Without a
                // network, the new region is neither persisted nor loaded, and the previous one
                // stays selected.
                adapter = null

                if (!NetworksUtility.isConnected()) {
                    selectedRegion = previousRegion
                    regionPickerPopup?.dismiss()
                    Toast.makeText(
                        activity,
                        ContextHolder.getInstance().appResources.getString(R.string.no_network_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                    return@onEach
                } else {
                    (configuration as TabbarItemConfiguration).let { kioskConfig ->
                        UserConfig.setSelectedRegionId(
                            it.id!!,
                            "${kioskConfig.tabbarId}"
                        )
                        // Run after saving the new region id, because the push titles are built
                        // from the stored selection.
                        registerPushNotificationTitles()

                        // Fade the pager out and reload the tabs once the fade has ended
                        val transition = Fade(Fade.OUT)
                        transition.addListener(object : TransitionListenerAdapter() {
                            override fun onTransitionEnd(transition: Transition) {
                                loadPages(kioskConfig, selectedRegion)
                            }
                        })
                        TransitionManager.beginDelayedTransition(viewPager, transition)
                        // Clearing the adapter inside the delayed transition makes the fade run,
                        // and its end callback rebuilds the pages.
                        viewPager.adapter = null

                        executeLoadAds()
                    }
                }
            }

            regionPickerPopup?.dismiss()
        }?.launchIn(lifecycleScope)
        // Records the tab open when the picker is shown; the reload after a region change selects
        // it, since restoringState is false by then.
        selectedTabIndex = tabLayout.selectedTabPosition
    }

    /**
     * Stores the comma list under "push_titles". When a registration id exists, it re-registers
     * that id in a coroutine on the fragment's lifecycleScope.
     */
    open fun registerPushNotificationTitles() {
        ReaderPreferenceUtilities.putString(
            "push_titles",
            getPushNotificationTitles()
        )

        val currentRegistrationId = CloudMessagingUtilities.getRegistrationId()

        if (!TextUtils.isEmpty(currentRegistrationId)) {
            lifecycleScope.launch {
                registerPushCoroutine(currentRegistrationId)
            }
        }
    }


    /**
     * Moves registration to the Default dispatcher so the caller's main-thread coroutine is not
     * blocked.
     */
    open suspend fun registerPushCoroutine(registrationId: String) {
        withContext(Dispatchers.Default) {
            CloudMessagingUtilities.register(registrationId)
        }
    }


}
