/*
 * Provides a search screen module that sends a typed query, a date range and the region's titles
 * to a content API, shows paged results in a list, and opens the catalog of a selected result.
 * createViewHolder loads the allowed date bounds in the background and posts them to two LiveData
 * values, which bindViewHolder observes to fill the date buttons. On submit, performSearch builds
 * the URL from the shared query, offset and date fields, then updates the adapter and the offset
 * on the main thread. Editing the text resets the offset and clears the list, and reaching the
 * list end fetches the next page until the server stops returning a next offset.
 */
package dk.velrotor.search

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.SearchResult
import com.velrotor.reader.base.model.json.modules.SearchModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.GetDatesFromTitles
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.PublicationTrackingSource
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.extensions.addSpacingDecoration
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * Acts both as the module that owns the view holder and as the adapter's listener, so result taps
 * and clears come back here through onSelectionChanged and onResultsCleared.
 */
open class SearchModule(
    private val appResources: AppResources,
    private val contentApi: ContentApi,
    private val openCatalogHelper: OpenCatalogHelper
) : VLModule<SearchModuleViewHolder, SearchModuleConfiguration>(),
    SearchResultAdapter.SearchResultListener {

    // Titles of the last region whose id matches the configured region
    private val titlesToSearch: List<String> by lazy {
        // The region id is looked up per tabbar id, so each tab can have its own selected region;
        // with no configuration the id is looked up for the string "null".
        val regionId = UserConfig.getSelectedRegionId(getTabbarItemConfiguration()?.tabbarId.toString())
        var titles: List<String> = ArrayList()
        getTabbarItemConfiguration()?.regions?.forEach { region ->
            if (region.id == regionId) {
                // A later matching region overwrites an earlier one; if none matches, the empty
                // list stays and no titles are sent.
                titles = region.titles as MutableList<String>
            }
        }
        titles
    }

    /**
     * Always 7, the value set in the viewType field below.
     */
    override fun getViewType(): Int {
        return viewType
    }

    /**
     * Offset sent with the next page request; reset to 0 whenever the query text changes.
     */
    private var resultOffset = 0
    /**
     * Last submitted query, reused by the scroll-to-end listener for the following pages.
     */
    private var searchQuery = ""
    /**
     * First is the earliest and second the latest searchable date, both "yyyy-MM-dd"; it is
     * assigned only by the coroutine in createViewHolder, so reading it earlier throws.
     */
    private lateinit var latestAndEarliestDatesToSearch: Pair<String, String>
    /**
     * Holds the catalog-opening job so a second tap while it runs is ignored.
     */
    private var searchJob: Job? = null



    /**
     * Tablets get a two-column grid; bindViewHolder picks the layout manager from this count.
     */
    override suspend fun updateContent() {
        super.updateContent()
        if (Screen.isTablet()) columnCount = 2
    }

    override fun bindViewHolder(holder: SearchModuleViewHolder, position: Int) {
        val context = holder.view.context

        // The date buttons show "N/A" until the background date load posts real values to these
        // observers.
        observeDates(holder)
        // One column uses a vertical list; any other count uses a grid with that many columns.
        when (columnCount) {
            1 ->
                holder.resultsList?.layoutManager =
                    LinearLayoutManager(context)
            else ->
                holder.resultsList?.layoutManager =
                    GridLayoutManager(context, columnCount)
        }

        holder.resultsList?.let {
            // Each time the list reaches its end, it asks for the next page of the same query;
            // one listener, however often the module is bound.
            it.clearOnScrollListeners()
            it.addOnScrolledToEndListener {
                    // True while the server last returned a next offset, so the list stops asking
                    // for pages once the final page has arrived.
                    if(hasQueryText)
                performSearch(searchQuery, holder)
            }
        }
        // While the button still reads "N/A" the date bounds have not loaded, so opening the
        // picker, which reads latestAndEarliestDatesToSearch, is skipped.
        holder.earliestDateButton?.setOnClickListener {
            if (holder.earliestDateButton?.text != "N/A")
            showDatePickerEarliestDateDialog(holder)
        }
        holder.latestDateButton?.setOnClickListener {
            if (holder.latestDateButton?.text != "N/A")
            showDatePickerLatestDateDialog(holder)
        }

        holder.resultsList?.adapter = adapter
        holder.resultsList?.let {
            addSpacingDecoration(it, columnCount)
        }
        holder
            .searchView
            ?.let { searchView ->
                searchView.setOnClickListener { searchView.onActionViewExpanded() }
                // Registers the submit and text-change handlers that drive performSearch and the
                // offset reset.
                setupSearchView(
                    searchView,
                    holder
                )
                // A pending query is used once: clearing it first stops a later bind from
                // searching again, and submit=true runs onQueryTextChange and then
                // onQueryTextSubmit, so the search starts at offset 0.
                pendingQuery?.let {
                    pendingQuery = null
                    searchView.setQuery(it, true)
                }
            }
    }



    override fun onViewAttached(holder: SearchModuleViewHolder) {
    }

    override fun onViewDetached(holder: SearchModuleViewHolder) {
    }

    /**
     * Uses the stored holder, so it requires createViewHolder to have run; it shows the empty
     * state with the no-results title.
     */
    override fun onResultsCleared() {
        holder.infoView?.visibility = View.INVISIBLE
        holder.infoView?.text = ""
        holder.contentLayout?.visibility= View.VISIBLE
        holder.titleView?.text = ContextHolder.getInstance().appResources.getString(R.string.search_no_results)
    }

    /**
     * Wraps the query and results so the opened catalog receives the search context, then opens
     * the first result of the selection.
     */
    override fun onSelectionChanged(searchResults: List<SearchResult>) {
        val previousResultSet = ModuleSearchResultSet(searchQuery, searchResults)
        val firstResult = searchResults.first()
        Logging.debug(
            this,
            "** onItemSelected First result {$firstResult}"
        )

        // Ignores taps while a previous open is still running, so only one catalog opens at a
        // time.
        if (searchJob?.isActive == true) return

        searchJob = getScope().launch(Dispatchers.IO) {
            showLoading()
            openCatalogHelper.openCustomerCatalogOrDownload(firstResult.customer, firstResult.catalogId, getDialogHelper()!!, searchResultSet = previousResultSet, publicationTrackingSource = PublicationTrackingSource.Search)
            hideLoading()
        }
    }

    /**
     * Default single column; updateContent raises it to 2 on tablets.
     */
    private var columnCount = 1


    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): SearchModuleViewHolder {
        // Runs off the main thread; the view holder is returned at once and the dates arrive later
        // through postValue.
        getScope().launch (Dispatchers.IO){
            val dates = GetDatesFromTitles()
            // Sets the pair before posting, so by the time a button shows a date the pickers can
            // read the bounds.
            latestAndEarliestDatesToSearch = dates.getDates(titlesToSearch, appResources)
            earliestDate = latestAndEarliestDatesToSearch.first
            latestDate = latestAndEarliestDatesToSearch.second
            // postValue is used because this runs on the IO dispatcher; the observers in
            // observeDates update the buttons on the main thread.
            earliestDateLive.postValue(earliestDate)
            latestDateLive.postValue(latestDate)
        }

        val view = layoutInflater.inflate(R.layout.search_module, parent, false)
        val viewHolder = SearchModuleViewHolder(view)
        // Kept so onResultsCleared, which gets no holder argument, can reach the views.
        this.holder = viewHolder
        viewHolder.titleView?.text = ContextHolder.getInstance().appResources.getString(R.string.search_title)
        return viewHolder
    }

    /**
     * Trims and URL-encodes the query, fills the placeholders of the configured search URL
     * template, and returns it as a string.
     */
    private fun buildSearchUrlFor(query: String, offset: Int): String {
        val encode = query.trim()
        val encoded = Uri.encode(encode)
        val language = StringHelper.getLanguage()
        val api = appResources.getString(R.string.url_search)
        val url = Replace.`in`(api)
        // Each upper-case token in the template is replaced by its value; titles are joined with
        // commas and encoded as one value, and at most 60 results are asked for per page.
        var builtSearchUrl =
            URLHelper.addDefaults(url)
                .replace("QUERY", encoded)
                .replace("DATE_FROM", earliestDate)
                .replace("DATE_TO", latestDate)
                .replace("CUSTOMER", "")
                .replace("CATALOG", "")
                .replace("OFFSET", offset)
                .replace("TITLES", Uri.encode(titlesToSearch.joinToString(",")))
                .replace("LANGUAGE", language)
                .replace("LIMIT", 60)
                .build()
        return builtSearchUrl.toString()
    }

    /**
     * Millisecond selections from the pickers; 0 means nothing has been picked yet, so the picker
     * opens without a preset selection.
     */
    private var earliestPickedDate = 0L
    private var latestPickedDate = 0L
    /**
     * Current search range in "yyyy-MM-dd", first from the loaded bounds, then from the user's
     * picks; both go straight into the URL.
     */
    private var earliestDate = ""
    private var latestDate = ""
    /**
     * Start as "N/A", the same marker the date buttons and the format helpers treat as "no date".
     */
    private var earliestDateLive = MutableLiveData<String>("N/A")
    private var latestDateLive = MutableLiveData<String>("N/A")
    /**
     * Assigned in createViewHolder; any use before that throws.
     */
    private lateinit var holder: SearchModuleViewHolder
    private var viewType = 7
    private val adapter: SearchResultAdapter = SearchResultAdapter(
        this
    )

    /**
     * Reads a "yyyy-MM-dd" string and returns only the year; "N/A" or an unparsable string gives
     * "N/A", which then fails the toInt calls in the pickers.
     */
    private fun formatYear(input: String): String {
        if (input != "N/A") {
            try {
                val originalFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = originalFormat.parse(input)

                val desiredFormat = SimpleDateFormat("yyyy")
                return desiredFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "N/A"
            }
        } else return "N/A"
    }
    private fun formatMonth(input: String): String {
        if (input != "N/A") {
            try {
                val originalFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = originalFormat.parse(input)

                val desiredFormat = SimpleDateFormat("MM")
                return desiredFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "N/A"
            }
        } else return "N/A"
    }
    private fun formatDay(input: String): String {
        if (input != "N/A") {
            try {
                val originalFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = originalFormat.parse(input)

                val desiredFormat = SimpleDateFormat("dd")
                return desiredFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "N/A"
            }
        } else return "N/A"
    }


    /**
     * Reorders "yyyy-MM-dd" into "dd-MM-yyyy" for display on the date buttons.
     */
    private fun formatDayMonthYear(input: String): String {
        if (input != "N/A") {
            try {
                val originalFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = originalFormat.parse(input)

                val desiredFormat = SimpleDateFormat("dd-MM-yyyy")
                return desiredFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
                return "N/A"
            }
        } else return "N/A"
    }

    /**
     * Starts true so the first scroll to the end may search; afterwards it tracks whether the
     * server offered another page.
     */
    private var hasQueryText = true

    /**
     * Shows the count from the server; any results hide the empty-state layout, and zero results
     * show it with the no-results title.
     */
    private fun updateResultCount(viewHolder: SearchModuleViewHolder, results: Int) {
        viewHolder.infoView?.visibility = View.VISIBLE
        viewHolder.infoView?.text =
            ContextHolder.getInstance().appResources.getFormattedString(R.string.search_results_count, results)
        if (results != 0) {
            viewHolder.contentLayout?.visibility = View.GONE
        } else {
            viewHolder.contentLayout?.visibility = View.VISIBLE
            viewHolder.titleView?.text = ContextHolder.getInstance().appResources.getString(R.string.search_no_results)
        }
    }

    /**
     * Closes the keyboard after a submit, using the search view's window token.
     */
    private fun hideSoftInput(it: SearchView) {
        (
                it.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                ).hideSoftInputFromWindow(
                it.windowToken,
                0
            )
    }

    /**
     * Converts the picked millis to "yyyy-MM-dd" for the URL and shows it as "dd-MM-yyyy"; the new
     * range applies from the next search.
     */
    private fun applyEarliestDate(selection: Long,viewHolder: SearchModuleViewHolder){
        val picked = Date(selection)
        val formatterOut = SimpleDateFormat("yyyy-MM-dd")
        earliestDate =  formatterOut.format(picked)
        viewHolder.earliestDateButton?.text = formatDayMonthYear(earliestDate)
    }



    private fun applyLatestDate(selection: Long,viewHolder: SearchModuleViewHolder){
        val picked = Date(selection)
        val formatterOut = SimpleDateFormat("yyyy-MM-dd")
        latestDate =  formatterOut.format(picked)
        viewHolder.latestDateButton?.text = formatDayMonthYear(latestDate)
    }


    /**
     * Fetches one page on the IO dispatcher and applies it on the main thread, so adapter and view
     * changes stay on the UI thread.
     */
    private fun performSearch(query: String, viewHolder: SearchModuleViewHolder) {
        // Queries shorter than two characters are ignored: "a" does nothing, "ab" searches.
        if (query.length < 2) return
        getScope().launch(Dispatchers.IO) {
            // The paging offset: 0 for a fresh query, then the server's nextOffset
            // after each page.
            val searchUrl = buildSearchUrlFor(
                query,
                resultOffset
            )
            Logging.debug(
                this,
                "** searchUrl: {$searchUrl}"
            )

            showLoading()
            try {
                val searchResult = contentApi.search(searchUrl)
                val results = searchResult.maxResults
                Logging.debug(
                    this,
                    "** search results: {$results}"
                )

                // Paging example: the first page is asked for at offset 0; if the server answers
                // nextOffset 60, the next scroll to the end asks for offset 60; a null nextOffset
                // ends paging.
                withContext(Dispatchers.Main) {
                    adapter.setResults(searchResult.searchResults)
                    updateResultCount(viewHolder, results)
                    if(searchResult.nextOffset != null) {
                        hasQueryText = true
                        resultOffset = searchResult.nextOffset!!
                    } else
                        hasQueryText = false
                    TrackingUtilities.trackSearch(
                        null,
                        query,
                        AbstractTracker.Action.Current,
                        position = searchResult.searchResults.size
                    )
                }
            } catch (e: Exception) {
                // A failed request is logged and swallowed; the offset and paging flag keep their
                // previous values, and the loading indicator is still hidden below.
                Logging.error(this, "Search failed", e)
                Logging.debug(
                    this,
                    "** search failed: {$e}"
                )
            }

            // Runs on both the success and the failure path, since the catch does not rethrow.
            hideLoading()
        }
    }

    /**
     * Observers are tied to the module's lifecycle owner, so they stop when that owner is
     * destroyed.
     */
    private fun observeDates(viewHolder: SearchModuleViewHolder) {
        earliestDateLive.observe(getLifecycleOwner(), Observer { text ->
            if (text.isNullOrEmpty().not()) {
                // The clear view is revealed once the earliest date is known.
                if(viewHolder.clearView?.visibility == View.GONE)
                    viewHolder.clearView?.visibility = View.VISIBLE
                viewHolder.earliestDateButton?.text = formatDayMonthYear(text)
            }
        })
        latestDateLive.observe(getLifecycleOwner(), Observer { text ->
            if (text.isNullOrEmpty().not()) {
                viewHolder.latestDateButton?.text = formatDayMonthYear(text)
            }
        })
    }

    /**
     * Submit stores the query and searches; every text change resets paging and empties the list,
     * so a new submit always starts from offset 0.
     */
    private fun setupSearchView(
        searchView: SearchView,
        viewHolder: SearchModuleViewHolder
    ) {
        searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchQuery = query
                performSearch(query, viewHolder)
                hideSoftInput(searchView)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                resultOffset = 0
                adapter.setResults(emptyList())
                // An empty box turns off page loading at the list end; any text turns it back on
                // until a search reports no next page.
                hasQueryText = searchView.query.isNotEmpty()
                return true
            }
        })
    }

    /**
     * Bounds the picker to the loaded date range and only allows days from the loaded earliest
     * date up to today.
     */
    private fun showDatePickerEarliestDateDialog(viewHolder: SearchModuleViewHolder) {
        val picker =
            MaterialDatePicker.Builder.datePicker()
        picker.setTheme(R.style.date_picker_theme)
        val constraintsBuilder = CalendarConstraints.Builder()
        val last = Calendar.getInstance()
        val first = Calendar.getInstance()

        // Calendar months are zero-based, so a month of "04" becomes 3; these parts come from the
        // latest loaded date.
        val startDateYear = formatYear(latestAndEarliestDatesToSearch.second).toInt()
        val startDateMonth = formatMonth(latestAndEarliestDatesToSearch.second).toInt() - 1
        val startDateDay = formatDay(latestAndEarliestDatesToSearch.second).toInt()
        first.set(startDateYear,startDateMonth,startDateDay )

        val endDateYear = formatYear(latestAndEarliestDatesToSearch.first).toInt()
        val endDateMonth = formatMonth(latestAndEarliestDatesToSearch.first).toInt() - 1
        val endDateDay = formatDay(latestAndEarliestDatesToSearch.first).toInt()
        last.set(endDateYear,endDateMonth,endDateDay )

        // The calendar window runs from the loaded earliest date to the loaded latest date.
        constraintsBuilder.setEnd(first.timeInMillis)
        constraintsBuilder.setStart(last.timeInMillis)

        // A day is selectable only if it is on or after the loaded earliest date and not after
        // today.
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(listOf(
            DateValidatorPointForward.from(last.timeInMillis), DateValidatorPointBackward.now())))

        picker.setCalendarConstraints(constraintsBuilder.build())

        picker.setTheme(R.style.date_picker_theme_bounded)
        // Reopening the picker shows the last confirmed selection.
        if (earliestPickedDate != 0L) {
            picker.setSelection(earliestPickedDate)
        }

        val materialDatePicker = picker.build()
        materialDatePicker.show(getFragment()!!.childFragmentManager, null)
        // Only a confirmed pick changes the stored millis and the date used by the next search.
        materialDatePicker.addOnPositiveButtonClickListener {
            earliestPickedDate = it
            applyEarliestDate(it,viewHolder)
        }
    }

    /**
     * Same bounds as the earliest-date picker, but days before the currently chosen earliest date
     * are blocked, so the range cannot be reversed.
     */
    private fun showDatePickerLatestDateDialog(viewHolder: SearchModuleViewHolder) {
        val picker =
            MaterialDatePicker.Builder.datePicker()
        picker.setTheme(R.style.date_picker_theme)
        val constraintsBuilder = CalendarConstraints.Builder()
        val last = Calendar.getInstance()
        val first = Calendar.getInstance()

        val startDateYear = formatYear(latestAndEarliestDatesToSearch.second).toInt()
        val startDateMonth = formatMonth(latestAndEarliestDatesToSearch.second).toInt() - 1
        val startDateDay = formatDay(latestAndEarliestDatesToSearch.second).toInt()
        first.set(startDateYear,startDateMonth,startDateDay )

        val endDateYear = formatYear(latestAndEarliestDatesToSearch.first).toInt()
        val endDateMonth = formatMonth(latestAndEarliestDatesToSearch.first).toInt() - 1
        val endDateDay = formatDay(latestAndEarliestDatesToSearch.first).toInt()
        last.set(endDateYear,endDateMonth,endDateDay )

        constraintsBuilder.setEnd(first.timeInMillis)
        constraintsBuilder.setStart(last.timeInMillis)

        // Built from earliestDate, which holds either the loaded bound or the user's pick, so the
        // lower limit follows the earliest-date button.
        val earliestChosenDay = Calendar.getInstance()
        val earliestChosenDayYear = formatYear(earliestDate).toInt()
        val earliestChosenDayMonth = formatMonth(earliestDate).toInt() - 1
        val earliestChosenDayDay = formatDay(earliestDate).toInt()
        earliestChosenDay.set(earliestChosenDayYear,earliestChosenDayMonth,earliestChosenDayDay )

        // Nothing before the chosen earliest day
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(listOf(
            DateValidatorPointForward.from(earliestChosenDay.timeInMillis), DateValidatorPointBackward.now())))

        picker.setCalendarConstraints(constraintsBuilder.build())

        picker.setTheme(R.style.date_picker_theme_bounded)
        if (latestPickedDate != 0L) {
            picker.setSelection(latestPickedDate)
        }

        val materialDatePicker = picker.build()
        materialDatePicker.show(getFragment()!!.childFragmentManager, null)
        materialDatePicker.addOnPositiveButtonClickListener {
            latestPickedDate = it
            applyLatestDate(it,viewHolder)
        }
    }


    companion object {
        /** A query that a deep link asks the module to search for when it is shown next. */
        var pendingQuery: String? = null
    }
}
