/*
 * Hosts the app's main screen, where a bottom navigation bar built from the tab bar configuration
 * switches between tab contents, each opened through TabbarItemLauncher. Taps, deep links,
 * shared-preference flags, the info button and the back button all resolve to a configuration
 * entry, either by menu item id or by type, and then launch a TabbarItem created by the factory.
 * The position of the tab to return to is kept in the companion object, so all instances share it.
 * Together with NewsTabbarFragment's selected configuration, that position drives what onResume
 * and the back button reselect. The lifecycle flags isCreating, isPaused and isInfoButtonTriggered
 * decide whether a programmatic selection actually launches a tab.
 */
package dk.velrotor.news_modules

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.activity.addCallback

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.R as ReaderR
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.types.DefaultTabBarUtil
import com.velrotor.reader.base.modules.types.TabbarItemType
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.base.utils.extensions.applyWindowSettings
import com.velrotor.reader.onboarding.util.OnBoardingUtil
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPRConsentDialog
import com.velrotor.reader.utilities.ApplicationUtility

import dk.velrotor.my_downloads.booleanLiveData

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.json.JSONException

import tabbar.TabbarItemLauncher

class UniverseActivity : ModulesBaseActivity(), ModulesPagesContainer.InfoButtonListener, TabbarItemLauncher.LauncherCallback{

    companion object {
        /**
         * Index into the bottom bar menu of the tab to return to on resume, back press or dialog
         * dismissal. It lives in the companion object, so it outlives a single activity instance.
         */
        private var lastTabbarItemPosition = 0
        /**
         * Number of regular tabs shown before the "more" entry. applyDefaultTabCount forces it
         * back to 4 when it is outside 1..4.
         */
        private var visibleTabCount = 4
        /**
         * One past the visible tab count. With the default of 4 this is 5.
         */
        val itemOffset get() = visibleTabCount + 1

        private fun applyDefaultTabCount() {
            if (visibleTabCount < 1 || visibleTabCount > 4) {
                visibleTabCount = 4
            }
        }
    }

    private val logTag = UniverseActivity::class.java.simpleName
    private val tabbarConfiguration: TabbarConfiguration = AppConfig.getInstance().getTabbarConfiguration()

    /**
     * Factory creating the tab bar item objects (instances of the [TabbarItem] class) for the configured tabs.
     *
     * Use [getTabBarItemFactory] to access the factory instance.
     */
    private lateinit var tabbarItemFactory: TabBarItemFactory

    private lateinit var kioskRepository: KioskRepository


    private lateinit var navigator: Navigator

    private var isCreating = false
    private var isPaused = false
    private lateinit var bottomBar: BottomNavigationView
    private var lastTabType: String? = null
    private var isInfoButtonTriggered = false
    private var showConsentDialog = false
    private var openExternalApplication = false
    private var externalApplicationId : String? = null
    private var shouldReselectOnResume = true


    /**
     * Adds one menu item whose id is the configured tabbarId and whose order is index. The
     * tabbarId is unwrapped with !!, so a null id throws.
     */
    private fun addTabItem(tabBarItemConfiguration : TabbarItemConfiguration, bottomBar : BottomNavigationView, index: Int) {
        bottomBar.menu.apply {
            val item =
                add(Menu.NONE, tabBarItemConfiguration.tabbarId!!, index , tabBarItemConfiguration.tabbarTitle)

            if (!tabBarItemConfiguration.tabbarIcon.isNullOrEmpty()) {
                // The icon is looked up by drawable name at runtime. getIdentifier returns 0 when
                // no drawable has that name, and in that case the item is left without an icon.
                val iconImage = getAppResources().getIdentifier(
                    tabBarItemConfiguration.tabbarIcon!!,
                    "drawable",
                    packageName
                )

                if (iconImage > 0) {
                    item.setIcon(iconImage)
                }
            }
        }
    }
    private fun populateTabBar(tabbarConfiguration: TabbarConfiguration)
    {
        val bottomBar = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // When there are more configured items than visible slots, only the first visibleTabCount
        // items become real tabs. The next item gets a "more" entry that carries its id, and later
        // items get no menu item. Example: 6 items with 4 visible give tabs at indices 0–3, a
        // "more" entry with the id of item 4, and nothing for item 5. With 4 or fewer items, every
        // item is added.
        tabbarConfiguration.items.forEachIndexed { idx, value ->
            val tabBarItemConfiguration = DefaultTabBarUtil(getAppResources(), value).applyDefaults()
            if (tabbarConfiguration.items.size > visibleTabCount) {
                //addtabitem
                if (idx >= 0 && idx < visibleTabCount) {
                    addTabItem(tabBarItemConfiguration, bottomBar, idx)
                } else if (idx == visibleTabCount){
                    bottomBar.menu.apply {
                        val item =
                            add(Menu.NONE, tabBarItemConfiguration.tabbarId!!, idx , ContextHolder.getInstance().getAppResources().getString(R.string.tabbar_more))
                        item.setIcon(R.drawable.ic_tabbar_more)
                    }
                }
            } else {
                addTabItem(tabBarItemConfiguration, bottomBar, idx)
            }
        }
    }

    /**
     * Stores the position of the tab to select; positions beyond the visible tabs are passed on as pending news tab index
     *
     */
    private fun selectTabPosition(position: Int) {
            // Example with 4 visible tabs: position 2 is stored as is, and position 4 selects the
            // "more" entry. Position 6 stores 4 and sets the pending news tab index to 6 - 4 - 1 =
            // 1.
            if (position < visibleTabCount) {
                lastTabbarItemPosition = position
            } else if (position == visibleTabCount) {
                lastTabbarItemPosition = position
            } else {
                lastTabbarItemPosition = visibleTabCount
                NewsTabbarFragment.setPendingTabIndex(position - visibleTabCount - 1)
            }

    }
    /**
     * Method to retrieve the menu item that matches a given type action
     *
     * @param type
     * @return The last menu item whose configuration matches the param type. If no match, then return null
     */
    private fun findMenuItemByType(type: String): MenuItem? {
        var tabBarItem: MenuItem? = null
        // Every entry is checked without stopping, so the last case-insensitive match wins. The
        // menu is searched by id index + 1, so the result is null when no menu item carries that
        // id.
        tabbarConfiguration.items.forEachIndexed { index, value ->
            if (value.type.equals(type, ignoreCase = true)) {
                tabBarItem = bottomBar.menu.findItem(index + 1)
            }
        }
        return tabBarItem
    }

    override fun openTabWithParams(type: String, parameters: Map<String, String>) {
        // The launcher is suppressed and reselection on the next onResume is turned off before the
        // selection. Otherwise onResume would immediately switch back to the stored position.
        TabbarItemLauncher.Companion.setSuppressed(true)
        setTabParameters(parameters)
        shouldReselectOnResume = false
        selectTabByType(type)
    }

    fun getTabBarItemFactory() : TabBarItemFactory = tabbarItemFactory

    /**
     * Returns the first configuration entry whose tabbarId equals itemId, paired with a newly
     * created TabbarItem for its type. Returns null when nothing matches.
     */
    private fun getTabByItemId(itemId : Int) : Pair<TabbarItem, TabbarItemConfiguration>?
    {
        tabbarConfiguration.items.forEach {
            if(it.tabbarId == itemId) {
                Logging.debug(this, it.type)
                return Pair(getTabBarItemFactory().create(it.type), it)
            }
        }
        return null
    }

    /**
     * Unlike findMenuItemByType, this compares types exactly, including case, and returns the
     * first match rather than the last.
     */
    private fun getTabByType(type : String) : Pair<TabbarItem, TabbarItemConfiguration>?
    {
        tabbarConfiguration.items.forEach {
            if(it.type == type) {
                Logging.debug(this, it.type)
                return Pair(getTabBarItemFactory().create(it.type), it)
            }
        }
        return null
    }


    private fun onTabMenuItemSelected(it: MenuItem, tabbarConfiguration: TabbarConfiguration): Boolean {
        // The !! throws when the tapped menu item's id matches no configuration entry.
        val itemPair = getTabByItemId(it.itemId)
        val item = itemPair!!.first
        val configuration = itemPair.second
        // Tapping the tab whose title equals the first configured title resets the pages
        // container's initial-load state. A failure there is only logged.
        if (tabbarConfiguration.items.first().tabbarTitle == it.title) {
            try {
                ModulesPagesContainer.Companion.updateInitialLoad(true)
            }
            catch (e: Exception) {
                L.w(logTag, "Failed to reset 'resetLastTabSelected'")
            }
        }
        // The checked state from before the tap is what gets returned to the navigation listener.
        // The item is then checked explicitly below.
        val result = it.isChecked
        lastTabType = configuration?.type
        it.isChecked = true
        TabbarItemLauncher(this).launch(item, configuration, it.order, tabbarConfiguration, supportFragmentManager, this, getContainerId())
        // After launching, the return position is updated for types that keep their last position,
        // and for the item whose id equals visibleTabCount + 1.
        if (TabbarItemType.Companion.keepsLastPosition(configuration!!.type)) {
            updateLastTabPosition(item, it)
        } else if (it.itemId == visibleTabCount + 1) {
            updateLastTabPosition(item, it)
        }
        return result
    }

    @SuppressLint("ResourceType")
    private fun selectTabByType(type: String) {
        val itemPair = getTabByType(type)
        val tabItem = findMenuItemByType(type)
        val item = itemPair?.first
        if (itemPair != null) {
            if (tabItem != null) {
                selectMenuItem(tabItem)
            } else if (item != null) {
                TabbarItemLauncher(this).launch(item, itemPair.second, 0 , tabbarConfiguration, supportFragmentManager, this, getContainerId())
                val menu = bottomBar.menu;
                // Clears every item except the last one, then checks the last, so exactly one item
                // is shown as selected.
                for (i in 0 until menu.size() - 1) {
                    menu.getItem(i).isChecked = false
                }
                menu.getItem(menu.size() - 1).isChecked = true
            }
        }
    }

    /**
     * Each branch checks the item, records its type and launches it. Launching happens outside
     * creation and the info-button flow, or for the kiosk type in the info-button flow. Failing
     * both, it still happens as long as the activity is not paused. The !! throws for an item with
     * no matching configuration.
     */
    private fun selectMenuItem(menuItem : MenuItem) {
        val itemPair= getTabByItemId(menuItem.itemId)
        val item = itemPair!!.first
        val configuration = itemPair.second
        if (!isCreating && !isInfoButtonTriggered) {
            menuItem.isChecked = true
            lastTabType = configuration.type
            TabbarItemLauncher(this).launch(item, configuration, menuItem.order, tabbarConfiguration, supportFragmentManager, this, getContainerId())
        } else if (!isCreating && configuration.type == "kiosk" && isInfoButtonTriggered) {
            menuItem.isChecked = true
            lastTabType = configuration.type
            TabbarItemLauncher(this).launch(item, configuration, menuItem.order, tabbarConfiguration, supportFragmentManager, this, getContainerId())
        } else if (!isPaused) {
            menuItem.isChecked = true
            lastTabType = configuration.type
            TabbarItemLauncher(this).launch(item, configuration, menuItem.order, tabbarConfiguration, supportFragmentManager, this, getContainerId())
        }
    }


    /**
     * Called first in onResume. A regular-tab position drops the news selection. A position past
     * the "more" entry falls back to the first tab, which keeps the later
     * getItem(lastTabbarItemPosition) inside the menu.
     */
    private fun applyPlannedTab() {
        if (lastTabbarItemPosition < visibleTabCount) {
            NewsTabbarFragment.setSelectedConfiguration(null)
        } else if (lastTabbarItemPosition == visibleTabCount) {
            if (NewsTabbarFragment.getSelectedConfiguration() == null) {
                clearPendingTab()
            }
        } else {
            resetToFirstTab()
        }
    }

    private fun clearPendingTab() {
        NewsTabbarFragment.setSelectedConfiguration(null)
    }

    /**
     * Back-button handling. On the first tab the activity finishes. Any other regular tab returns
     * to the first tab. On the "more" entry, an open news selection is cleared first, and the next
     * back press resets to the first tab.
     */
    private fun resumePlannedTabBarItem() {
        try {
            when {
                lastTabbarItemPosition == 0 -> {
                    finish()
                }
                lastTabbarItemPosition < visibleTabCount -> {
                    resetToFirstTab()
                }
                lastTabbarItemPosition == visibleTabCount -> {
                    val selectedConfiguration = NewsTabbarFragment.getSelectedConfiguration()
                    if (selectedConfiguration  != null) {
                        NewsTabbarFragment.setSelectedConfiguration(null)
                    } else {
                        resetToFirstTab()
                    }
                }
                else -> {
                    resetToFirstTab()
                }
            }
        } catch (e: Exception) {
            resetToFirstTab()
            Logging.error(logTag, "Error on resumePlannedTabBarItem")
        } finally {
            var menuItemToSelect = bottomBar.menu.getItem(lastTabbarItemPosition)
            selectMenuItem(menuItemToSelect)
        }
    }

    override fun onAccessGranted() {
        showAccessActivatedDialog(this)
    }

    /**
     * Clears the news selection, then maps the tapped order to the stored position. Orders at or
     * past visibleTabCount collapse onto the "more" slot. A smaller, different order is stored
     * only for ModuleContainer and FullScreen items, or when it equals 4.
     */
    private fun updateLastTabPosition(item: TabbarItem, menuItem: MenuItem) {
        NewsTabbarFragment.setSelectedConfiguration(null)
        if (menuItem.order >= visibleTabCount) {
            lastTabbarItemPosition = visibleTabCount
        } else if (menuItem.order != lastTabbarItemPosition) {
            if (item is TabbarItem.ModuleContainer || item is TabbarItem.FullScreen) {
                lastTabbarItemPosition = menuItem.order;
            } else if (menuItem.order == 4) {
                lastTabbarItemPosition = menuItem.order
            }
        }
    }

    private fun resetToFirstTab() {
        lastTabbarItemPosition = 0;
        NewsTabbarFragment.setSelectedConfiguration(null)
    }

    /**
     * Selects menu index 0 by id. While no selection listener is attached, as in onCreate, this
     * only changes which item is checked.
     */
    fun selectKioskTab(bottomBar: BottomNavigationView) {
        bottomBar.selectedItemId = bottomBar.menu.getItem(0).itemId
        lastTabType = "kiosk"
    }

    override fun getKioskRepository() : KioskRepository = kioskRepository

    fun updateLoginBuyTitle() {
        // Only the first four configuration entries are checked, by the fixed bound 4 rather than
        // visibleTabCount. A "loginbuy" entry's menu item, found by id idx + 1, shows logout when
        // a user id is present and login otherwise. getUserId is unwrapped with !!.
        tabbarConfiguration.items.forEachIndexed { idx, tbic ->
            if (idx >= 0 && idx < 4) {
                if (tbic.type.equals("loginbuy", ignoreCase = true)) {
                    if (User.getUserId()!!.isNotEmpty()) {
                        bottomBar.menu.findItem(idx+1).title =  getAppResources().getString(ReaderR.string.logout)
                    } else {
                        bottomBar.menu.findItem(idx+1).title =  getAppResources().getString(ReaderR.string.login)
                    }
                }
            }
        }

    }

    override fun getNavigator() : Navigator { return navigator }

    fun showConsentDialogIfNeeded() {
        val tag = listOf("GDPR3ConsentDialog", "GDPRConsentDialog")
        // The consent dialog is shown only when no fragment is already registered under its tag,
        // so repeated calls do not stack dialogs.
        var dialog = supportFragmentManager.findFragmentByTag(tag[1])
        if (dialog == null) {
            try {
                val fragment = GDPRConsentDialog()
                fragment.show(supportFragmentManager, tag[1])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val viewModel: Consent3SharedViewModel = getViewModel(Consent3SharedViewModel::class.java)
        // The event stream is bound to the activity lifecycle and debounced by 100 ms, so only the
        // last event in a quick burst is handled.
        viewModel.eventStream
            .compose(bindToLifecycle())
            .debounce(100, TimeUnit.MILLISECONDS)
            .subscribe { event ->
                when (event) {
                    is Consent3SharedViewModel.ViewModelEvents.FinishedFlow -> {
                        // Tracking is enabled only when allowTracking is exactly true. Null and
                        // false both leave it unchanged.
                        if (event.allowTracking == true) {
                            TrackingUtilities.trackConsentGiven("Splash")
                            getReaderPreferences().setTrackingEnabled(true)
                        }

                        val consentPreferences = ConsentPreferences.getInstance()

                        // The stored consent text is the eleven string resources joined in order,
                        // with no separator.
                        var text = getAppResources().getString(R.string.consent_text_part_1)
                        text += getAppResources().getString(R.string.consent_text_part_2)
                        text += getAppResources().getString(R.string.consent_text_part_3)
                        text += getAppResources().getString(R.string.consent_text_part_4)
                        text += getAppResources().getString(R.string.consent_text_part_5)
                        text += getAppResources().getString(R.string.consent_text_part_6)
                        text += getAppResources().getString(R.string.consent_text_part_7)
                        text += getAppResources().getString(R.string.consent_text_part_8)
                        text += getAppResources().getString(R.string.consent_text_part_9)
                        text += getAppResources().getString(R.string.consent_text_part_10)
                        text += getAppResources().getString(R.string.consent_text_part_11)
                        consentPreferences.setConsentText(text)

                        // The consent groups and links are stored as JSON array text when present
                        // in the configuration. They are cleared to null when absent.
                        val allGroups = AppConfig.getInstance().getConfigurationJson().optJSONArray("consent_groups")
                        if (allGroups !=null) {
                            consentPreferences.setConsentGroups(allGroups.toString())
                        } else {
                            consentPreferences.setConsentGroups(null)
                        }
                        val allLinks = AppConfig.getInstance().getConfigurationJson().optJSONArray("consent_links")
                        if (allLinks !=null) {
                            consentPreferences.setConsentLinks(allLinks.toString())
                        } else {
                            consentPreferences.setConsentLinks(null)
                        }

                        getReaderPreferences().setConsentGiven(true)

                        //Set consent date
                        val currentDate = Calendar.getInstance().getTime()
                        // The consent date is stored as day/month/four-digit year, formatted with
                        // the device's default locale.
                        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        val dateString = dateFormat.format(currentDate)

                        val consent = ConsentPreferences.getInstance()
                        consent.setConsentDate(dateString)
                    }
                }
            }
    }

    /**
     * Shows the "access activated" dialog with the stored user name in its message. Confirming
     * hands the confirmation to the user handler and refreshes the login tab title.
     */
    fun showAccessActivatedDialog(context : Context) {
        val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.AccessDialogTheme)
        val token = UserPreferences.getInstance().getUserName()

        val text = getAppResources().getString(R.string.access_activated_text)

        val message = "Sie sind angemeldet als ${token} und haben Zugriff auf alle Inhalte der E-Paper-App."

        dialogBuilder.setTitle("Ihr Zugang ist aktiviert")
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(getAppResources().getString(R.string.access_dialog_positive_button)) { dialog, _ ->
                        getUserHandler().handleAccessConfirmed(this)
                        updateLoginBuyTitle()
                        dialog.cancel()
                }
            .setNegativeButton(R.string.access_dialog_negative_button) { dialog, _ ->
                dialog.cancel()
            }
            .setOnDismissListener { _ ->
                selectMenuItem(bottomBar.menu.getItem(lastTabbarItemPosition))
            }


        dialogBuilder.create().show()
    }

    /**
     * Overriding the onCreate method to initialize the activity.
     *
     * @param savedInstanceState A Bundle object that contains the activity's previously saved state,
     *                           or null if there was no such state.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory, repository and navigator must be assigned here, before any tab is created
        // or looked up.
        getAppComponent().let { tabbarItemFactory = it.tabBarItemFactory(); kioskRepository = it.kioskRepository(); navigator = it.navigator() }
        setContentView(R.layout.activity_universe)
        OnBoardingUtil(this, getAppResources()).takeIf { it.shouldShowOnboarding() }?.openOnboarding()
        // The tab count is normalized before populateTabBar, which relies on it to split regular
        // tabs from the "more" entry.
        applyDefaultTabCount()
        // Marks creation so selectMenuItem launches nothing here unless the activity is not
        // paused. The flag is cleared in onResume.
        isCreating = true
        setupScreen()
        populateTabBar(tabbarConfiguration)
        bottomBar = findViewById(R.id.bottom_navigation)
        // No selection listener is attached during creation, so selectKioskTab only marks the
        // first item. The real listener is attached at the end of onResume.
        bottomBar.setOnNavigationItemSelectedListener(null)
        selectKioskTab(bottomBar)


        if (!Application.getAppResources().getBoolean(ReaderR.bool.allow_rotation))
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Debug extra opens the settings tab
        val showInfo = intent.extras?.getBoolean("com.velrotor.reader.debug_show_info", false)
        // showInfo is null when the intent has no extras and false when the key is missing, so
        // only an explicit true opens the settings tab.
        showInfo?.let {
            if (it == true) {
                    TabbarItemLauncher.Companion.setSuppressed(true)
                    val map = mapOf("show_konami_menu" to showInfo.toString())
                    openTabWithParams("settings", map)
            }
        }

        // Listening to podcast link clicked state to switch tabs
        val prefsName = "dk.velrotor.podcastModule"
        val sharedPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The flag is reset to false before switching tabs. That way the same click is not handled
        // again when the stored value is next read.
        booleanLiveData(sharedPrefs, "podcastLinkClicked", false).observe(this) { linkClicked ->
            if (linkClicked) {
                TabbarItemLauncher.Companion.setSuppressed(true)
                sharedPrefs.edit().putBoolean("podcastLinkClicked", false).apply()
                selectTabByType("podcasts")
            }
        }

        // Listening to YouTube more videos button clicked state to switch tabs
        val youtubePrefs = "dk.velrotor.youtubeModule"
        val prefs = getSharedPreferences(youtubePrefs, Context.MODE_PRIVATE)
        booleanLiveData(prefs, "youtubeMoreVideos", false).observe(this) { clicked ->
            if (clicked) {
                TabbarItemLauncher.Companion.setSuppressed(true)
                prefs.edit().putBoolean("youtubeMoreVideos", false).apply()
                selectTabByType("youtube")
            }
        }


        // Every back press goes through resumePlannedTabBarItem instead of the default back
        // behavior.
        onBackPressedDispatcher.addCallback(this) {
            // Handle the back button event
            resumePlannedTabBarItem()
        }

        val extras = intent.extras
        // getInt returns 0 for a missing key. So whenever the intent has any extras, a position is
        // stored, and it is 0 if this key is absent.
        val extraTabBarItem: Int? = extras?.getInt("extra_tab_bar_item")
        extraTabBarItem?.let {
            selectTabPosition(extraTabBarItem)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The app component's cache is released when the activity is destroyed.
        getAppComponent().getCache().release()
    }

    /**
     * Overriding the onNewIntent method to handle new intents.
     *
     * @param intent The new intent that was started for the activity.
     */
    override fun onNewIntent(intent : Intent) {
        super.onNewIntent(intent)
        // The three fields are overwritten only when the new intent has extras. Otherwise, values
        // from an earlier intent stay in effect. The external application id falls back to a
        // string resource.
        intent.extras?.let {
            showConsentDialog = it.getBoolean("showConsentDialog", false)
            openExternalApplication = it.getBoolean("openExternalApplication", false)
            externalApplicationId = it.getString("externalApplicationId", ContextHolder.getInstance().getAppResources().getString(R.string.external_application_id))
        }

        if (showConsentDialog) {
            // The kiosk tab is selected before the consent dialog is shown.
            selectKioskTab(bottomBar)
            showConsentDialogIfNeeded()
        }

        if (openExternalApplication) {
            externalApplicationId?.let {
                ApplicationUtility.openApplication(this, it)
            }
        }
    }

    /**
     * Overriding the onPause method to handle when the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        applyWindowSettings(this)
        // selectMenuItem reads this flag to decide whether programmatic selections launch a tab.
        isPaused = true
    }

    /**
     * Overriding the onResume method to handle when the activity is resumed.
     */
    override fun onResume() {
        super.onResume()
        // The position is normalized before it is used as a menu index below.
        applyPlannedTab()
        // back in the loop, ready, go back to last
        val plannedMenuItem = bottomBar.menu.getItem(lastTabbarItemPosition)
        // When openTabWithParams has just opened a tab, reselection is skipped once and the flag
        // is restored. While the last opened type is "bookmarks", the stored tab is not
        // reselected.
        if (shouldReselectOnResume) {
            if (lastTabType != "bookmarks") {
                selectMenuItem(plannedMenuItem)
            }
        } else {
            shouldReselectOnResume = true
        }

        // Each resume schedules new one-shot timers: showKiosk after 15 seconds and showAccess
        // after 30 seconds. Both run on the Timer's background thread.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                showKiosk()
            }
        }, 15000)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                showAccess(this@UniverseActivity)
            }
        }, 30000)
        attachActivity(this)

        updateLoginBuyTitle()
        setupScreen()
        // The creation and info-button flags are cleared here, so later selections launch
        // normally.
        isCreating = false
        isInfoButtonTriggered = false
        isPaused = false
        // The selection listener is attached only at the end of onResume, so taps are handled only
        // from the first resume on.
        bottomBar.setOnNavigationItemSelectedListener { it -> onTabMenuItemSelected(it, tabbarConfiguration) }
        applyWindowSettings(this)
    }


    override fun onInfoButtonClicked() {
        // This flag restricts selectMenuItem's launches until the next onResume clears it.
        isInfoButtonTriggered = true

        // Every configuration entry that has an info button is processed, so more than one can
        // trigger a selection in one click.
        for (tabbarItemConfiguration: TabbarItemConfiguration in tabbarConfiguration.items) {
            if (tabbarItemConfiguration.infoButton == null) {
                continue
            }

            var nextAction = ""
            try {
                nextAction = tabbarItemConfiguration.infoButton?.shortcutToTabbarType.orEmpty()
            }
            catch (e: JSONException) {
                Toast.makeText(this@UniverseActivity, getAppResources().getString(R.string.info_button_error), Toast.LENGTH_SHORT).show()
            }

            if (nextAction.isNotEmpty()) {
                if (nextAction.equals("menu", ignoreCase = true)) {
                    // A "menu" shortcut selects the item at index visibleTabCount.
                    bottomBar.selectedItemId = bottomBar.menu.getItem(visibleTabCount).itemId
                    continue
                }

                for (tabbarConfig: TabbarItemConfiguration in tabbarConfiguration.items) {
                    if (tabbarConfig.type.equals(nextAction, ignoreCase = true)) {
                        // If the target's tabbarId is smaller than the menu size, the item at that
                        // index is read, and the selected id is set to its id minus 1. Example:
                        // tabbarId 2 with five menu items selects the id of item 2 minus 1.
                        if (tabbarConfig.tabbarId!! < bottomBar.menu.size()) {
                            bottomBar.selectedItemId = bottomBar.menu.getItem(tabbarConfig.tabbarId!!).itemId - 1
                        } else if (bottomBar.menu.findItem(tabbarConfig.tabbarId!!) != null) {
                            // The bar's last tab, where no "more" entry follows it
                            bottomBar.selectedItemId = tabbarConfig.tabbarId!!
                        }
                        else {
                            // A target with no menu item is launched directly with order 0,
                            // without changing the bar's selection.
                            val itemPair = Pair(getTabBarItemFactory().create(tabbarConfig.type), tabbarConfig)
                            val item = itemPair.first
                            val configuration = itemPair.second
                            TabbarItemLauncher(this).launch(item, configuration, 0, tabbarConfiguration, supportFragmentManager, this, getContainerId())

                        }
                    }
                }
            }
            else {
                Toast.makeText(this@UniverseActivity, getAppResources().getString(R.string.info_button_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
