/*
 * Shows the downloaded catalogs as a grid and lets the user delete some of them or all of them.
 * onCreateView reads the fully downloaded catalogs, newest first, through databaseHelper and hands
 * them to the adapter. Two local broadcast receivers keep the grid current: one reloads the whole
 * list when a catalog download finishes, and the other updates the progress of a single cell.
 * Selection comes back through onSelectionChanged, which starts, retitles or ends the action mode
 * and keeps the "actionMode" preference in step with actionModeActive. Deletion runs on an IO
 * coroutine, and the catalogs list, the adapter and the help view are then refreshed on the main
 * thread.
 */
package dk.velrotor.my_downloads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.ResourcesUtilities
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.notification.NotificationHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own action-mode callback and selection listener, so the adapter and ActionModeHelper
 * both report back to this instance.
 */
class MyDownloadsFragment : BaseMyDownloadsFragment(), ActionModeCallback,
    SelectionChangeListener {

    private val tag: String = MyDownloadsFragment::class.java.simpleName
    /**
     * databaseHelper, openCatalogHelper and authenticateManager are lateinit and are read in
     * onCreateView, so they must be set before the view is created.
     */
    lateinit var databaseHelper: DatabaseHelper
    lateinit var recyclerView: RecyclerView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var adapter: MyDownloadsAdapter
    private lateinit var toolbar: MaterialToolbar
    private lateinit var helpView: ConstraintLayout
    private lateinit var helpText: TextView
    lateinit var prefs: SharedPreferences
    private lateinit var localBroadcastManager: LocalBroadcastManager
    lateinit var authenticateManager: AuthenticateManager
    lateinit var openCatalogHelper: OpenCatalogHelper
    lateinit var kioskRepository: KioskRepository

    private lateinit var pageDownloadReceiver: BroadcastReceiver
    private lateinit var catalogStatusReceiver: BroadcastReceiver

    private var actionModeActive = false
    private val actionModeHelper = ActionModeHelper()
    /**
     * Holds the list reference handed over by the last onSelectionChanged call, not a copy.
     */
    private var selectedCatalogs: MutableList<Catalog> = ArrayList()
    /**
     * The catalogs currently shown. The delete-all path deletes exactly this list.
     */
    private var catalogs: List<Catalog> = ArrayList()
    /**
     * Adapter positions of the current selection, kept so onDestroyActionMode can clear those
     * cells.
     */
    private var selectedPositions: List<Int> = emptyList()

    /**
     * sortOrder and fullContentFilter go to every getCatalogs call. The first view, the reload
     * after deleting and the broadcast refresh therefore show the same set in the same order:
     * newest published first, and only rows whose partialcontent is the Full name.
     */
    private val sortOrder = "published DESC"
    private val fullContentFilter = "partialcontent = '${AbstractCatalogData.PartialContent.Full.name}'"

    override fun onSelectionChanged(
        id: Int,
        newCatalog: Catalog?,
        view: View,
        list: List<Catalog>,
        positions: List<Int>,
        selectionMode: Boolean
    ) {
        selectedPositions = positions
        selectedCatalogs = list as MutableList<Catalog>

        // Four cases. A non-empty list with no action mode starts one. An empty list during action
        // mode ends it. A non-empty list during action mode only updates the count in the title.
        // An empty list with no action mode still ends any action mode and resets the flag.
        if (list.isNotEmpty() && !actionModeActive) {
            actionModeActive = true
            prefs.edit().putBoolean("actionMode", true).apply()
            // The title shows the selected count only when selectionMode is true. Otherwise the
            // action mode starts with an empty title, which is how the toolbar's edit action opens
            // it.
            if (selectionMode) {
                actionModeHelper.startActionMode(
                    view, R.menu.menu_action_mode,
                    ContextHolder.getInstance().getAppResources()
                        .getFormattedString(
                            R.string.selected_count,
                            list.size.toString()
                        ),
                    "",
                    this
                )
            } else {
                actionModeHelper.startActionMode(
                    view, R.menu.menu_action_mode,
                    "",
                    "",
                    this
                )
            }
        } else if (actionModeActive && list.isEmpty()) {
            actionModeHelper.finishActionMode()
            actionModeActive = false
            prefs.edit().putBoolean("actionMode", false).apply()
        } else if (actionModeActive) {
            actionModeHelper.updateTitle(
                ContextHolder.getInstance().getAppResources()
                    .getFormattedString(R.string.selected_count, list.size.toString())
            )
        } else if (list.isEmpty()) {
            actionModeHelper.finishActionMode()
            actionModeActive = false
            prefs.edit().putBoolean("actionMode", false).apply()
        }
    }

    /**
     * With no catalogs, both edit and delete-all are hidden. A nonzero size leaves their
     * visibility as it is.
     */
    private fun updateMenuItems(size: Int) {
        if (size == 0) {
            toolbar.menu.findItem(R.id.action_edit).isVisible = false
            toolbar.menu.findItem(R.id.action_delete).isVisible = false
        }
    }

    /**
     * With areCatalogsSelected true and a non-null list, the given catalogs are deleted. In any
     * other case every shown catalog is deleted. Both branches then re-query the database, so the
     * screen reflects what is actually left and not what was requested.
     */
    private fun deleteCatalogSelected(areCatalogsSelected: Boolean, catalogs: List<Catalog>?) {
        CoroutineScope(Dispatchers.IO).launch {
            showLoadingDialog(true)
            runCatching {
                if (areCatalogsSelected && catalogs != null) {
                    catalogs.forEach {
                        // A removal is tracked only when deleteCatalog reports success. A catalog
                        // that fails to delete is left out of tracking silently.
                        if (DownloadManager().deleteCatalog(it)) {
                            TrackingUtilities.trackDownload(it, false)
                        }
                    }
                    databaseHelper.getCatalogs(
                        null,
                        sortOrder,
                        fullContentFilter
                    )
                } else {
                    // This is the list that the screen shows. The catalogs parameter shadows it,
                    // hence the qualified reference.
                    this@MyDownloadsFragment.catalogs.forEach {
                        if (DownloadManager().deleteCatalog(it)) {
                            TrackingUtilities.trackDownload(it, false)
                        }
                    }
                    databaseHelper.getCatalogs(
                        null,
                        sortOrder,
                        fullContentFilter
                    )
                }
            }.onSuccess { response ->
                withContext(Dispatchers.Main) {
                    selectedCatalogs.clear()
                    NotificationHelper.updateNotifications(selectedCatalogs)
                    adapter.setCatalogs(response)
                    this@MyDownloadsFragment.catalogs = response
                    actionModeActive = false
                    prefs.edit().putBoolean("actionMode", false).apply()
                    setHelpVisibility(response.size)
                    updateMenuItems(response.size)
                    showLoadingDialog(false)
                }
            }.onFailure {
                Logging.error(
                    tag,
                    ContextHolder.getInstance()
                        .getAppResources()
                        .getString(R.string.delete_error_message)
                )
                // The dialog and the progress bar are views, so they change on the main thread
                withContext(Dispatchers.Main) {
                    showErrorDialog()
                }
                // showLoadingDialog switches to the main thread itself, so it can be called from
                // this IO coroutine directly.
                showLoadingDialog(false)
            }
        }
    }


    /**
     * Only informs the user. Its single button closes the dialog, and nothing is deleted.
     */
    private fun showDeleteConfirmation() {
        MaterialAlertDialogBuilder(requireActivity(), R.style.Libraries_BaseAlertDialog)
            .setTitle(
                ContextHolder.getInstance()
                    .getAppResources()
                    .getString(R.string.delete_selection_title)
            )
            .setMessage(
                ContextHolder.getInstance()
                    .getAppResources()
                    .getString(R.string.delete_selection_message)
            )
            .setPositiveButton(
                ContextHolder.getInstance().getAppResources()
                    .getString(R.string.ok)
            ) { dialog, _ -> dialog.cancel() }
            .show()
    }

    private fun setHelpVisibility(size: Int) {
        if (size == 0) {
            helpView.visibility = View.VISIBLE
        } else {
            helpView.visibility = View.GONE
        }
    }

    /**
     * Reached from the failure path of deleteCatalogSelected, after the error has been logged.
     */
    private fun showErrorDialog() {
        MaterialAlertDialogBuilder(requireActivity(), R.style.Libraries_BaseAlertDialog)
            .setTitle(ContextHolder.getInstance().getAppResources().getString(R.string.error_title))
            .setMessage(ContextHolder.getInstance().getAppResources().getString(R.string.delete_error_message))
            .setPositiveButton(ContextHolder.getInstance().getAppResources().getString(R.string.ok)) { dialog, _ ->
                dialog.cancel();
            }
            .show()
    }

    suspend fun loadCatalog(customer: String, catalog: Int) : Catalog? {
        // Reads through the shared DatabaseHelper instance instead of the injected databaseHelper
        // field.
        return DatabaseHelper.getDatabaseHelper().getCatalog(customer, catalog)
    }

    /**
     * Handles the downloaded-catalog action. It re-queries the full list synchronously and
     * replaces the adapter data, help visibility and menu state in one pass.
     */
    private fun createCatalogReceiver() = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == DownloadManager().getDownloadedAction()) {
                val catalogs = databaseHelper.getCatalogs(
                    null,
                    sortOrder,
                    fullContentFilter
                )
                setHelpVisibility(catalogs.size)
                adapter.setCatalogs(catalogs)
                this@MyDownloadsFragment.catalogs = catalogs
                updateMenuItems(catalogs.size)
                recyclerView.adapter?.notifyDataSetChanged()
            }

        }
    }


    /**
     * Updates only the cell of the catalog named in the intent. If that cell is not currently
     * bound, for example because it is scrolled off screen, the broadcast has no visible effect.
     */
    private fun createPageReceiver() = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val customer = intent.getStringExtra("customer")
            val catalog = intent.getIntExtra("catalog", -1)
            // Stable item id of the catalog in the adapter
            val position = catalog * 31 + (customer?.hashCode() ?: 0)

            if (intent.action == "com.velrotor.reader.action.PAGE_DOWNLOADED") {
                val page = intent.getIntExtra("pages_downloaded", -1)
                val total = intent.getIntExtra("pages_total", 0)
                val success = intent.getBooleanExtra("success", false)

                if (success) {
                    // findViewHolderForItemId only works because the adapter has stable ids
                    // enabled in onCreateView.
                    val holder = recyclerView.findViewHolderForItemId(position.toLong()) as? MyDownloadsViewHolder
                    holder?.let {
                        it.updateProgress(page, total)

                        // On the first page the whole item is rebound; later pages only move the
                        // progress indicator.
                        if (page == 1) {
                            recyclerView.adapter?.notifyItemChanged(it.bindingAdapterPosition)
                        }
                    }
                }
            }

            // The running flag drives the toggle icon, and the progress area stays visible until
            // the status reports completion.
            if (intent.action == "com.velrotor.reader.action.DOWNLOAD_STATUS") {
                val isRunning = intent.getBooleanExtra("download_running", false)
                val isComplete = intent.getBooleanExtra("download_complete", false)

                val holder = recyclerView.findViewHolderForItemId(position.toLong()) as? MyDownloadsViewHolder
                holder?.let {
                    L.debug("LibraryFragment.TAG", "Download is running=$isRunning and complete=$isComplete")
                    it.setSelectedFlag(isRunning)
                    it.updateToggleIcon()
                    it.setProgressContainerVisible(!isComplete)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my_downloads, container, false)
        recyclerView = view.findViewById(R.id.my_downloads_recycler_view)
        mProgressBar = view.findViewById(R.id.progress_bar_download)
        toolbar = view.findViewById(R.id.toolbar_my_downloads)
        helpView = view.findViewById(R.id.help_view_container)
        helpText = view.findViewById(R.id.my_download_help_text)
        helpText.text = ContextHolder.getInstance().getAppResources().getString(R.string.my_downloads_help_text)

        toolbar = view.findViewById(R.id.toolbar_my_downloads)
        toolbar.setTitle(ResourcesUtilities.getAppString(R.string.my_downloads_title))

        // The edit action opens the action mode with a placeholder selection and sets the flag
        // directly. Delete-all asks for confirmation first, then deletes every shown catalog.
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_edit -> {
                    onSelectionChanged(
                        0,
                        null,
                        toolbar,
                        CatalogDefaults.selectWithPlaceholder(),
                        emptyList(),
                        false
                    )
                    prefs.edit().putBoolean("actionMode", true).apply()
                    true
                }

                R.id.action_delete -> {
                    val dialogBuilder = activity?.let {
                        MaterialAlertDialogBuilder(it, R.style.Libraries_BaseAlertDialog)
                            .setTitle(R.string.delete_all_title)
                            .setMessage(R.string.delete_all_message)
                            .setNegativeButton(R.string.cancel) { dialogInterface, id ->
                                dialogInterface.dismiss()
                            }
                            .setPositiveButton(R.string.delete) { dialogInterface, id ->
                                dialogInterface.dismiss()
                                deleteCatalogSelected(false, null)
                            }
                    }
                    dialogBuilder?.create()
                    dialogBuilder?.show()
                    true
                }

                else -> false
            }
        }
        // The flag is stored in a preferences file private to the app.
        prefs = (requireActivity() as BaseKtActivity).getSharedPreferences(
            "dk.velrotor.my_downloads",
            Context.MODE_PRIVATE
        )

        adapter = MyDownloadsAdapter(
            this,
            openCatalogHelper,
            lifecycleScope,
            this,
            authenticateManager,
            viewLifecycleOwner
        )
        // Must be set before the adapter is attached to the RecyclerView. Item ids are what the
        // page receiver uses to find a cell.
        adapter.setHasStableIds(true)
        // A fresh view always starts outside action mode.
        prefs.edit().putBoolean("actionMode", false).apply()

        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())

        // Both receivers are registered here and unregistered in onDestroyView, so they only run
        // while this view exists.
        pageDownloadReceiver = createPageReceiver()
        val pageFilter = IntentFilter()
        pageFilter.addAction("com.velrotor.reader.action.PAGE_DOWNLOADED")
        pageFilter.addAction("com.velrotor.reader.action.DOWNLOAD_STATUS")
        localBroadcastManager.registerReceiver(pageDownloadReceiver, pageFilter)

        catalogStatusReceiver = createCatalogReceiver()
        val downloadManagerFilter = IntentFilter()
        downloadManagerFilter.addAction(DownloadManager().getDownloadedAction())
        localBroadcastManager.registerReceiver(catalogStatusReceiver, downloadManagerFilter)

        // Columns depend on device class and orientation. A phone in portrait gets 2, a phone in
        // landscape or a small tablet in landscape gets 3, and a large tablet in landscape gets 4.
        val spanCount: Int = if (Screen.isTablet()) {
            if (Screen.isLargeTablet()) {
                if (Screen.isLandscape()) 4 else 3
            } else {
                if (Screen.isLandscape()) 3 else 2
            }
        } else {
            if (Screen.isLandscape()) 3 else 2
        }

        val layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // The first load runs synchronously while the view is created. An empty result shows the
        // help view and hides the edit and delete actions.
        catalogs = databaseHelper.getCatalogs(
            null,
            sortOrder,
            fullContentFilter
        )

        setHelpVisibility(catalogs.size)
        adapter.setCatalogs(catalogs)
        updateMenuItems(catalogs.size)

        return view
    }

    /**
     * Matches the registrations in onCreateView. Without this, broadcasts would reach views that
     * no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        localBroadcastManager.unregisterReceiver(pageDownloadReceiver)
        localBroadcastManager.unregisterReceiver(catalogStatusReceiver)
    }

    /**
     * Leaving the screen always closes the action mode and clears the flag, so the selection mode
     * does not carry over.
     */
    override fun onPause() {
        super.onPause()
        actionModeHelper.finishActionMode()
        actionModeActive = false
        prefs.edit().putBoolean("actionMode", false).apply()
    }

    /**
     * Called when the action mode closes; it clears the cells that were highlighted at the stored
     * positions.
     */
    override fun onDestroyActionMode() {
        adapter.clearSelection(selectedPositions)
        actionModeActive = false
        prefs.edit().putBoolean("actionMode", false).apply()
    }

    private suspend fun showLoadingDialog(showProgressBar: Boolean) {
        withContext(Dispatchers.Main) {
            if (showProgressBar) {
                mProgressBar.visibility = View.VISIBLE
            } else {
                mProgressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Only the delete-selected action is handled here.
     */
    override fun onActionItemClicked(item: MenuItem) {
        when (item.itemId) {
            // While the placeholder is part of the selection, only the informational dialog
            // appears.
            R.id.action_delete_selected -> if (selectedCatalogs.contains(CatalogDefaults.getPlaceholder())) {
                showDeleteConfirmation()
            } else {
                // Passes a copy, so the IO coroutine iterates a fixed list, while selectedCatalogs
                // itself is replaced by onSelectionChanged and cleared after deleting.
                deleteCatalogSelected(true, selectedCatalogs.toMutableList())
            }
        }
    }

    companion object {
        /**
         * The module list and the parent tab configuration travel in the arguments bundle under
         * "configuration.key" and "parent.configuration.key".
         */
        fun newInstance(modulesConfiguration: List<ModuleItemConfiguration>?, parentConfiguration: TabbarItemConfiguration) =
            MyDownloadsFragment().apply {
                arguments = bundleOf(
                    "configuration.key" to modulesConfiguration,
                    "parent.configuration.key" to parentConfiguration
                )
            }
    }
}
