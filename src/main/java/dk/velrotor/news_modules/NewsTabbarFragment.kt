/*
 * Shows the tab bar items after the first UniverseActivity.itemOffset entries as a vertical list
 * and launches the one the user picks. onCreateView reads the TabbarConfiguration from the
 * arguments, submits the visible items to ModulesAdapter and consumes any pending tab index.
 * onTabSelected remembers the chosen item and launches it through TabbarItemLauncher, and onResume
 * launches the remembered item again and refreshes loginbuy rows. selectedConfiguration and
 * pendingTabIndex live in the companion object, so every instance shares them and they outlive any
 * one fragment.
 */
package dk.velrotor.news_modules

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.types.TabbarItemType
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.User
import java.io.Serializable
import javax.inject.Inject
import tabbar.TabbarItemLauncher

class NewsTabbarFragment : BaseTabbarFragment(), ModulesAdapter.LoginRequiredListener, TabbarItemLauncher.LauncherCallback {

    @Inject lateinit var appResources: AppResources
    @Inject lateinit var authenticateManager: AuthenticateManager
    @Inject lateinit var tabbarItemFactory: TabBarItemFactory

    private var tabbarConfiguration: Serializable? = null
    private lateinit var adapter: ModulesAdapter
    private var deeplinkMap: Map<String, String> = mapOf()

    companion object {
        val TAG: String = NewsTabbarFragment::class.java.simpleName

        // Holds the last item remembered by onTabSelected, which onResume relaunches.
        private var selectedConfiguration: TabbarItemConfiguration? = null
        // -1 means no tab is pending; onCreateView selects and clears a pending index once the
        // visible list is long enough.
        private var pendingTabIndex: Int = -1

        fun getSelectedConfiguration(): TabbarItemConfiguration? {
            return selectedConfiguration
        }

        fun newInstance(configuration: TabbarConfiguration, deeplinkMap: Map<String, String>): NewsTabbarFragment {
            val fragment = NewsTabbarFragment()
            fragment.arguments = bundleOf("configuration.key" to configuration)
            // deeplinkMap is kept only in the field, not in the arguments bundle, so a fragment
            // recreated from its bundle starts with the empty map.
            fragment.deeplinkMap = deeplinkMap
            return fragment
        }

        fun setPendingTabIndex(index: Int) {
            pendingTabIndex = index
        }

        fun setSelectedConfiguration(configuration: TabbarItemConfiguration?) {
            selectedConfiguration = configuration
        }
    }

    /**
     * For example, with eight items and an offset of 4, items 4 to 7 are considered and only those
     * with show_in_menu remain. refreshLoginBuyItem repeats this filter so its indices match the
     * adapter's.
     */
    private fun getVisibleItems(tabbarConfiguration: TabbarConfiguration) =
            tabbarConfiguration.items.drop(UniverseActivity.itemOffset).filter { it.show_in_menu }

    /**
     * Launches only when the configuration has been read and the fragment has a context; otherwise
     * the call does nothing.
     */
    private fun launchItem(configuration: TabbarItemConfiguration) {
        val item: TabbarItem = tabbarItemFactory.create(configuration.type)
        tabbarConfiguration?.let { serializable ->
            val tabbarConfig = serializable as TabbarConfiguration
            if (context != null) {
                TabbarItemLauncher(this).launch(item, configuration,
                        0,
                        tabbarConfig,
                        parentFragmentManager,
                        requireContext(),
                        deeplinkMap
                )
            }
        }
    }

    private fun showLoginDialog(context: Context) {
        // Uses the name stored in UserPreferences when it is non-empty, otherwise
        // User.getUserName().
        val message = run {
            val userPrefs = UserPreferences.getInstance()
            val userName = userPrefs.userName
            val signedInMessage = "Sie sind angemeldet als $userName und haben Zugriff auf alle Inhalte der E-Paper-App."

            if (!userName.isNullOrEmpty())
                signedInMessage
            else
                "Sie sind angemeldet als ${User.getUserName()} und haben Zugriff auf alle Inhalte der E-Paper-App."
        }

        MaterialAlertDialogBuilder(context, R.style.AccessDialogTheme)
                .setTitle("Ihr Zugang ist aktiviert")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(appResources.getString(R.string.ok)) { dialog, id -> onLoginConfirmed(dialog, id) }
                .setNegativeButton(appResources.getString(R.string.cancel)) { dialog, id -> onLoginCancelled(dialog, id) }
                .create()
                .show()
    }

    private fun refreshLoginBuyItem(submit: List<TabbarItemConfiguration>) {
        submit.drop(UniverseActivity.itemOffset).filter { it.show_in_menu }.forEachIndexed { index, item ->
            if (item.type.equals("loginbuy", true)) {
                // The index in the visible list, which the adapter was given
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun onLoginConfirmed(dialog: DialogInterface, id: Int) {
        // Rows are refreshed before login starts, then the dialog is closed.
        refreshLoginBuyItem((tabbarConfiguration as TabbarConfiguration).items)
        activity?.let { activity -> authenticateManager.login(activity) }
        dialog.cancel()
    }

    private fun onLoginCancelled(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }

    override fun onLoginRequired() {
        context?.let { showLoginDialog(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_newstabbar, container, false)
        val recyclerView = root.findViewById<RecyclerView>(R.id.tabbar_recylerview)

        root.findViewById<Toolbar>(R.id.toolbar)
                .title = Application.getInstance().getString(R.string.tabbar_more)

        recyclerView?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        with(arguments?.getSerializable("configuration.key")) {
            tabbarConfiguration = this
            if (this != null) {
                this as TabbarConfiguration

                adapter = ModulesAdapter(this@NewsTabbarFragment, appResources)
                recyclerView?.adapter = adapter
                recyclerView?.layoutManager = LinearLayoutManager(context)

                getVisibleItems(this).also { submit ->
                    adapter.submitList(submit)

                    // For example, pendingTabIndex 2 with three visible items selects the third
                    // item and resets the index to -1; with only two items the index stays pending
                    // for a later view.
                    if (pendingTabIndex >= 0 && submit.size > pendingTabIndex) {
                        onTabSelected(pendingTabIndex, submit[pendingTabIndex])
                        pendingTabIndex = -1
                    }
                }
            }
        }
        return root
    }

    override fun onResume() {
        // Each resume relaunches the remembered item and then rebinds the loginbuy rows, so they
        // are redrawn after a possible login.
        selectedConfiguration?.also { launchItem(it) }

        refreshLoginBuyItem((tabbarConfiguration as TabbarConfiguration).items)
        super.onResume()
    }

    override fun onTabSelected(position: Int, item: TabbarItemConfiguration) {
        // loginbuy and debug items are launched but not remembered, so onResume does not launch
        // them again. Every other item becomes selectedConfiguration.
        if (TabbarItemType.Companion.isSpecial(item.type)) {
            if (item.type != "loginbuy"
                    && item.type != "debug") {
                selectedConfiguration = item
            }
        } else {
            selectedConfiguration = item
        }

        launchItem(item)
    }
}
