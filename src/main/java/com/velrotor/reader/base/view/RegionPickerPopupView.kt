/*
 * Each show builds a new single-choice list of the region titles inside a focusable popup and
 * checks the current region's row. A tap emits that row's region and leaves the popup open.
 * dismiss closes the popup from the latest show.
 */
package com.velrotor.reader.base.view

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * A list of the kiosk's regions below its button; the one the user taps goes to
 * selectedRegionFlow.
 */
class RegionPickerPopupView(private val context: Context, private val appResources: AppResources) {
    /**
     * With no collector at that moment, a tap is lost, since nothing is replayed. The one extra
     * slot lets tryEmit succeed from the click listener while a collector is still busy.
     */
    private val selected = MutableSharedFlow<RegionItemConfiguration>(extraBufferCapacity = 1)
    private var popup: PopupWindow? = null

    val selectedRegionFlow: Flow<RegionItemConfiguration> = selected

    fun show(anchor: View, regions: List<RegionItemConfiguration>, selectedRegion: RegionItemConfiguration?) {
        val list = ListView(context)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, regions.map { it.title })
        list.setItemChecked(regions.indexOf(selectedRegion), true)
        list.setOnItemClickListener { _, _, position, _ -> selected.tryEmit(regions[position]) }
        // The last argument makes the popup focusable. Its width is half the anchor's root view,
        // e.g. 540px for a 1080px-wide window.
        popup = PopupWindow(list, anchor.rootView.width / 2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true).also {
            it.showAsDropDown(anchor)
        }
    }

    fun dismiss() {
        popup?.dismiss()
    }
}
