/*
 * Shows a grid of archived publications (provisional items) from the kiosk repository, lets the
 * user pick a date in a Material date picker, and opens a tapped item. updateContent reads the
 * region's titles and does a first fetch. It then starts a background lookup of the earliest and
 * latest dates and shows the module. bindViewHolder wires the grid, paging at the end of the
 * scroll and the title click. Every fetch merges into the shared provisionalItems list under that
 * list's lock, keeping it newest first, and refreshItemList hands the adapter a copy. The chosen
 * date lives in the companion object, so every instance sees it and a rebind restores it.
 */
package dk.velrotor.archive

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.json.modules.ArchiveModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.network.repository.GetDatesFromTitles
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.UserConfig
import dk.velrotor.search.addOnScrolledToEndListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant

/**
 * kioskRepository supplies provisional items per date, and openCatalogHelper opens or downloads a
 * tapped item in onItemClicked.
 */
open class ArchiveModule(
    private val kioskRepository: KioskRepository,
    private val openCatalogHelper: OpenCatalogHelper,
) : VLModule<ArchiveViewHolder, ArchiveModuleConfiguration>(), ArchiveModuleApi {

    /**
     * This is assigned only inside the background coroutine started by updateContent.
     * showDatePickerDialog reads it, and opens no picker before that assignment.
     */
    lateinit var latestAndEarliestDatesToSearch: Pair<String, String>
    /**
     * Holds the running open job so onItemClicked can ignore taps while one is still active.
     */
    private var clickJob: Job? = null
    /**
     * Returned unchanged by getViewType; nothing in this class reassigns it.
     */
    private var viewType = 6

    /**
     * Shared by the UI thread and IO coroutines, so every read and write locks on this list
     * itself. fetchProvisionalsForDate keeps it free of duplicates and sorted newest first.
     */
    private var provisionalItems = arrayListOf<ProvisionalKt.ProvisionalItem>()
    /**
     * Created on first use, with this module passed in so the adapter can reach onItemClicked.
     */
    protected val archiveItemAdapter by lazy {
        ArchiveItemAdapter(this)
    }

    /**
     * Filled by updateContent from the region configuration; every fetch asks for these titles.
     */
    private var titles: Array<String> = arrayOf()
    /**
     * Turns an Instant into the yyyy-MM-dd text that is sent as the query date and matched against
     * publicationDate.
     */
    private val dateFormatter = DateHelper.getDateTimeFormatter("yyyy-MM-dd")

    /**
     * Grid columns: 2 unless updateContent finds a tablet.
     */
    private var spanCount = 2

    private var earliestDate: String = ""
    private var latestDate: String = ""

    /**
     * Both start as an empty string and receive the date range through postValue from the
     * background lookup.
     */
    var earliestDateLiveData = MutableLiveData<String?>("")
    var latestDateLiveData = MutableLiveData<String?>("")

    /**
     * Picks the titles of the group whose id equals the user's group for the configured key. With
     * no match the list stays empty, and with several matches the last one wins.
     */
    private val titlesToSearch: List<String> by lazy {
        val titleGroupsConfig =
            getTabbarItemConfiguration()
        val archiveModuleTitleGroup =
            UserConfig.getTitleGroupId(titleGroupsConfig?.titleGroupKey().toString())
        var titlesToSearch: MutableList<String> = ArrayList()
        for (titleGroup in titleGroupsConfig?.titleGroups().orEmpty()) {
            if (titleGroup.titleGroupId() == archiveModuleTitleGroup) {
                titlesToSearch = titleGroup.titles as MutableList<String>
            }
        }
        titlesToSearch
    }

    /**
     * The order matters: the adapter is attached and current items are submitted before any
     * refetch for a saved date.
     */
    override fun bindViewHolder(holder: ArchiveViewHolder, position: Int) {
        val context = holder.containerView.context

        if (!getConfiguration().isArchiveVisible()) {
            holder.contentView!!.visibility = View.GONE
        } else {
            holder.contentView!!.visibility = View.VISIBLE

        }


        holder.recyclerView?.let { recyclerView ->

            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            recyclerView.adapter = archiveItemAdapter

            // Fetch more provisionals from the date of the last listed item, only when online
            recyclerView.addOnScrolledToEndListener {

                // Paging only runs while the archive is visible and the device is online.
                if (getConfiguration().isArchiveVisible() && NetworksUtility.isConnected()) {
                    // The list is sorted newest first, so the last item is the oldest; its date
                    // becomes the next query, which extends the grid backwards.
                    val publicationDateForNewProvisionals =
                        synchronized(provisionalItems) { provisionalItems.last() }.publicationDate

                    // The 0 millis are ignored because the date string is non-empty, and for the
                    // same reason the title and scroll position are left alone.
                    newDateSelected(0, publicationDateForNewProvisionals, holder)

                }
            }


        }

        // Shows the items already held before any new fetch completes.
        refreshItemList()

        holder.titleView?.text = getFormattedSelectedDate()

        // A non-zero value means a date was chosen earlier, so it is fetched again and scrolled
        // to.
        if (selectedDateMillis != 0L) {
            newDateSelected(selectedDateMillis, "", holder)
        }

        holder.titleView?.setOnClickListener {

            trackModuleClick(getConfiguration().title)

            // Without a chosen date and without items there is no text to show, so no picker
            // opens.
            if (getFormattedSelectedDate() != null) {

                getFormattedSelectedDate()?.let { date ->

                    showDatePickerDialog(date, holder)
                }
            }
        }
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): ArchiveViewHolder {
        val view = layoutInflater.inflate(R.layout.module_archive, parent, false)
        return ArchiveViewHolder(view)
    }

    override fun onViewAttached(holder: ArchiveViewHolder) {
        // Nothing to do here
    }

    override fun onViewDetached(holder: ArchiveViewHolder) {
        // Nothing to do here
    }


    override fun getViewType(): Int {
        return viewType
    }


    /**
     * Asks for 12 items for the date and titles, with the configuration's token. It adds only
     * items the list doesn't already contain (by equals) and then re-sorts. Exceptions from the
     * repository reach the caller.
     */
    private suspend fun fetchProvisionalsForDate(date: String) {
        val provisionals = kioskRepository.getProvisional(
            titles, date, 12, getConfiguration().token())

        synchronized(provisionalItems) {
            provisionals.provisionalItems.forEach { provisionalItem ->

                if (!provisionalItems.contains(provisionalItem)) {
                    provisionalItems.add(provisionalItem)
                }
            }

            // We sort by descending by publicationDate as we add the items
            if (provisionalItems.size > 1) {
                provisionalItems.sortWith(PublicationDateComparator())
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    fun getFormattedSelectedDate(): String? {

        var date: Date
        var simpleDateFormat: SimpleDateFormat

        if (selectedDateMillis != 0L) {

            try {
                date = Date(selectedDateMillis)
                simpleDateFormat = SimpleDateFormat(
                    ContextHolder.getInstance().getAppResources().getString(R.string.archive_date_format))

                return simpleDateFormat.format(date)

            } catch (e: Exception) {
                return provisionalItems.firstOrNull()?.formattedPublicationDateDetailed
            }

        } else {

            return provisionalItems.firstOrNull()?.formattedPublicationDateDetailed
        }
    }


    /**
     * Parses yyyy-MM-dd text and returns its day, so an input ending in -07 gives 7. "N/A" or
     * unparsable text gives 0.
     */
    fun getDayOfMonth(input: String): Int {
        var day = 0

        val dateExists = input != "N/A"
        val dateFormat = "yyyy-MM-dd"
        val dayFormat = "dd"

        if (dateExists) {

            try {
                val sdf = SimpleDateFormat(dateFormat)
                val d = sdf.parse(input)!!
                day = SimpleDateFormat(dayFormat).format(d).toInt()


            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }

        return day
    }

    /**
     * Tablets use 3 columns in portrait and 4 in landscape; other devices keep 2. An empty titles
     * array, or a failed first fetch, returns before showModule, so the module is never shown.
     */
    override suspend fun updateContent() {
        try {
            if (Screen.isTablet()) {

                // Tablets get 3 columns in portrait and 4 in landscape.
                spanCount = if (ContextHolder.getInstance().getContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3
                else 4
            }
            val regionConfiguration = getRegionItemConfiguration()
            // A missing region configuration leaves titles empty, which the next check rejects.
            titles = (regionConfiguration?.titles?.toTypedArray() ?: emptyArray())



            if (titles.isEmpty()) {
                Logging.error(this, "ArchiveModule failed to setup with this configuration: ${getConfiguration()}")
                return
            }

            // The first fetch sends the literal string "tomorrow" where later fetches send
            // yyyy-MM-dd text.
            fetchProvisionalsForDate(date = "tomorrow")
        } catch (e: Exception) {
            // Setup failed; the module stays uninitialized
            return
        }

        try {
            // This scope is separate from the module's scope, and showModule runs without waiting for
            // it. Observers get the date range through the LiveData posts; its failure is ignored here.
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Logging.error(this, e.toString()) }).launch {
                // This first touch of titlesToSearch evaluates the lazy list on the IO thread.
                latestAndEarliestDatesToSearch = GetDatesFromTitles().getDates(titlesToSearch,
                    ContextHolder.getInstance().getAppResources())
                earliestDate = latestAndEarliestDatesToSearch.first
                latestDate = latestAndEarliestDatesToSearch.second

                // postValue is used because this runs off the main thread.
                earliestDateLiveData.postValue(earliestDate)
                latestDateLiveData.postValue(latestDate)
            }

            // Runs right after launch, without waiting for the date range.
            showModule()
        } catch (e: Exception) {
            // Ignored; the module is not reported as ready
        }
    }

    /**
     * Same parsing as getDayOfMonth, returning the four-digit year, or 0 for "N/A" or a parse
     * failure.
     */
    private fun getYearOfDate(input: String): Int {

        var year = 0

        if (input != "N/A") {
            val format = SimpleDateFormat("yyyy-MM-dd")

            try {
                val date = format.parse(input)!!
                val yearString = SimpleDateFormat("yyyy").format(date)

                year = yearString.toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return year
    }

    /**
     * Returns the month from 1 to 12, or 0 for "N/A" or a parse failure. Callers subtract 1 for
     * Calendar's zero-based months.
     */
    private fun getMonthOfDate(input: String): Int {

        var month = 0

        if (input != "N/A") {
            val format = SimpleDateFormat("yyyy-MM-dd")

            try {
                val date = format.parse(input)!!
                val monthString = SimpleDateFormat("MM").format(date)

                month = monthString.toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        return month
    }

    /**
     * Runs on IO: it fetches, then on Main refreshes the grid. Only when no provisional date is
     * given (a picker choice) does it also set the title and scroll to the chosen day.
     */
    private fun newDateSelected(date: Long, dateFromProvisional: String, viewHolder: ArchiveViewHolder) {

        getScope().launch(Dispatchers.IO) {
            showLoading()

            val instant = Instant.ofEpochMilli(date)

            // A provisional date takes priority. Otherwise the millis are formatted, so a picked
            // day becomes its yyyy-MM-dd text.
            val dateToSearch = if (dateFromProvisional.isNotEmpty()) dateFromProvisional else dateFormatter.format(
                instant)

            fetchProvisionalsForDate(dateToSearch)

            withContext(Dispatchers.Main) {

                // The list is submitted on Main because the adapter belongs to the UI.
                this@ArchiveModule.refreshItemList()

                if (dateFromProvisional.isEmpty()) {
                    viewHolder.titleView?.text =
                        DateHelper.getDateTimeFormatter(
                            ContextHolder.getInstance().getAppResources().getString(R.string.archive_date_format)
                        ).format(instant)

                    scrollToSelectedDate(instant, viewHolder)
                }
            }
            hideLoading()
        }
    }

    @SuppressLint("NewApi")
    private fun scrollToSelectedDate(selectedDate: Instant, viewHolder: ArchiveViewHolder) {
        val formattedDate = dateFormatter.format(selectedDate)

        // A copy taken under the list's lock, as a fetch may be merging into the list meanwhile.
        val items = synchronized(provisionalItems) { provisionalItems.toList() }

        // An exact match on the formatted day is tried first.
        val position = items.indexOfFirst { it.publicationDate == formattedDate }

        // the date exists with a publication in provisionalItems
        if (position > -1) {
            viewHolder.recyclerView?.scrollToPosition(position)

        } else {
            // look for the nearest date before or after the selected one that has a publication


            runBlocking {
                // Widens the search by one day per index, checking the earlier day before the
                // later one at each distance. Index 3 gives 259200 seconds, i.e. three days. If no
                // day within items.size days matches, nothing scrolls.
                items.forEachIndexed { index, _ ->

                    // distance from the selected date, in days
                    val seconds: Long = (index * 86400).toLong()
                    // At index 0 both days equal the selected day, which already failed to match,
                    // so real matches start at index 1.
                    val previousDay = selectedDate.minusSeconds(seconds)
                    val nextDay = selectedDate.plusSeconds(seconds)

                    // position of the publication dated that many days before the selected date
                    val previousPublicationPosition = items.indexOfFirst {
                        it.publicationDate == dateFormatter.format(previousDay)
                    }

                    val postPublicationPosition = items.indexOfFirst {
                        it.publicationDate == dateFormatter.format(nextDay)
                    }

                    if (previousPublicationPosition > -1) {
                        viewHolder.recyclerView?.scrollToPosition(previousPublicationPosition)
                        // Leaves the whole search, not just this iteration, so the first match
                        // found is the scroll target.
                        return@runBlocking
                    } else {
                        if (postPublicationPosition > -1) {
                            viewHolder.recyclerView?.scrollToPosition(postPublicationPosition)
                            return@runBlocking
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds a picker limited to the publication range, seeded with the previous choice. A
     * confirmed day is stored and then fetched.
     */
    private fun showDatePickerDialog(title: String, viewHolder: ArchiveViewHolder) {
        val datePickerBuilder = MaterialDatePicker.Builder.datePicker()

        val calendarValidationStart = Calendar.getInstance()
        val calendarValidationEnd = Calendar.getInstance()

        datePickerBuilder.setTheme(R.style.DatePickerTheme)

        datePickerBuilder.setTitleText(title)
        // Until the background lookup has assigned the range, this returns and no picker opens.
        if (!::latestAndEarliestDatesToSearch.isInitialized) return

        // Start date is the earliest publication
        val earliestYear = getYearOfDate(latestAndEarliestDatesToSearch.first)
        // Calendar months are zero-based, so month 03 becomes index 2.
        val earliestMonth = getMonthOfDate(latestAndEarliestDatesToSearch.first) - 1
        val earliestDay = getDayOfMonth(latestAndEarliestDatesToSearch.first)

        // Calendar.set changes only year, month and day, so the time of day from getInstance stays
        // in timeInMillis.
        calendarValidationStart.set(earliestYear, earliestMonth, earliestDay)

        // End date is the latest publication
        val latestYear = getYearOfDate(latestAndEarliestDatesToSearch.second)
        val latestMonth = getMonthOfDate(latestAndEarliestDatesToSearch.second) - 1
        val latestDay = getDayOfMonth(latestAndEarliestDatesToSearch.second)

        calendarValidationEnd.set(latestYear, latestMonth, latestDay)

        val constraintsBuilder = CalendarConstraints.Builder()

        constraintsBuilder.setStart(calendarValidationStart.timeInMillis)
        constraintsBuilder.setEnd(calendarValidationEnd.timeInMillis)
        // Only days from the earliest publication up to now can be chosen; setStart and setEnd
        // bound the months shown.
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(listOf(
            DateValidatorPointForward.from(calendarValidationStart.timeInMillis), DateValidatorPointBackward.now())))

        datePickerBuilder.setCalendarConstraints(constraintsBuilder.build())

        // This later setTheme call is the one in effect when build runs.
        datePickerBuilder.setTheme(R.style.DatePickerDialogTheme)

        if (selectedDateMillis != 0L) {
            // Preselects the earlier choice so the picker opens on it.
            datePickerBuilder.setSelection(selectedDateMillis)
        }

        val datePicker = datePickerBuilder.build()

        // getFragment must return a fragment here; its child fragment manager hosts the dialog.
        datePicker.show(getFragment()!!.childFragmentManager, null)

        datePicker.addOnPositiveButtonClickListener { date ->

            trackModuleClick(getConfiguration().title)

            // Stored in the companion first so a later bind can restore it, then fetched and
            // scrolled to.
            setSelectedDate(date)
            newDateSelected(date, "", viewHolder)
        }
    }

    private fun refreshItemList() {
        // A copy taken under the lock, so the adapter never holds the list that fetches change.
        val items = synchronized(provisionalItems) { provisionalItems.toList() }
        archiveItemAdapter.submitList(items)
    }

    override fun onItemClicked(provisionalItem: ProvisionalKt.ProvisionalItem) {

        // A tap during a running open does nothing; otherwise a new job opens or downloads the
        // item.
        if (clickJob?.isActive != true) {
            clickJob = getScope().launch(Dispatchers.IO) {
                showLoading()
                openCatalogHelper.openProvisionalOrDownload(
                    PublicationTrackingSource.Archive,
                    provisionalItem,
                    getDialogHelper()!!)
                hideLoading()
            }
        }
    }

    companion object {

        /**
         * Shared by all instances and written only through setSelectedDate; 0 means no date
         * chosen.
         */
        var selectedDateMillis = 0L
            private set

        fun setSelectedDate(selectedDate: Long) {
            selectedDateMillis = selectedDate
        }
    }
}
