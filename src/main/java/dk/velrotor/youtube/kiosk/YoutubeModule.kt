/*
 * Shows a module that lists video items read from a bundled string resource. createViewHolder
 * inflates the layout. bindViewHolder parses the items on a background dispatcher, then switches
 * to the main thread to attach the adapter, style the title and header from the module
 * configuration, and wire the "see more" view. A click on "see more" opens more content for the
 * configured title and sets a flag in private shared preferences, which each bind with non-empty
 * items resets to false. Parse errors in margins, fonts and colours are caught and logged.
 */
package dk.velrotor.youtube.kiosk

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.YoutubeModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.R
import content.YoutubeContentAdapter
import content.YoutubeContentParser

open class YoutubeModule : VLModule<YoutubeModuleViewHolder, YoutubeModuleConfiguration>() {

    private val tag: String = YoutubeModule::class.java.simpleName
    private val transformationUnitDisplay = TransformationUnitDisplay()
    private val checkModuleTitle = CheckModuleTitle()
    val appResources: AppResources =
        ContextHolder.getInstance().getAppResources()
    /**
     * Assigned only inside bindViewHolder's main-thread block, so reading it before a bind with
     * non-empty items throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Fixed at 4 in the code shown here and returned unchanged by getSpanCount.
     */
    private var spanCount: Int = 4

    /**
     * Replaces only the top margin with the configured marginAboveTitle converted to pixels, and
     * carries over the current left, right and bottom margins. Only a NumberFormatException is
     * caught, and it leaves the margins as they were.
     */
    private fun setTitleMarginAbove(view: View) {
        try {
            val marginAbove = transformationUnitDisplay.toPixels(getConfiguration().getMarginAboveTitle())

            val params =
                view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                marginAbove,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
            view.layoutParams = params
        } catch (nfe: NumberFormatException) {
            Logging.debug(this, "Parsing marginAboveTitle error youtube module")
        }
    }

    /**
     * Used by styleTitleView as the title's left margin, converted to pixels in the same way as
     * the other configured margins.
     */
    private fun getTitleLeftMargin(): Int {
        return transformationUnitDisplay.toPixels(getConfiguration().getTitleMarginLeft())
    }

    override fun onViewAttached(holder: YoutubeModuleViewHolder) {}

    override fun onViewDetached(holder: YoutubeModuleViewHolder) {}


    override fun getSpanCount(): Int {
        return spanCount
    }

    override suspend fun refresh() {
        showModule()
        notifyChanged()
    }

    /**
     * The position argument is not used. Parsing runs on Dispatchers.Default, and every view
     * change happens inside the later withContext(Dispatchers.Main) block.
     */
    override fun bindViewHolder(holder: YoutubeModuleViewHolder, position: Int) {
        getScope().launch(Dispatchers.Default) {
            val youtubeVideos = appResources.getString(R.string.youtube_items)

            val youtubeContentParser = YoutubeContentParser()
            // Parsing runs before the emptiness check, so an empty resource string is still passed
            // to the parser.
            val youTubeItems = youtubeContentParser.parse(youtubeVideos)

            // When the resource string is empty, nothing in the holder is touched, and the views
            // keep their inflated or previously bound state.
            if (youtubeVideos.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    holder.recyclerView.adapter = YoutubeContentAdapter(
                        getLifecycleOwner().lifecycle,
                        youTubeItems,
                        true
                    )
                    holder.seeMoreView.visibility = View.VISIBLE

                    checkModuleTitle.check(
                        getConfiguration().getTitle(),
                        holder.titleView
                    )
                    // styleTitleView returns early when the title text is still empty, and
                    // bindHeader only sets the text afterwards. Styling therefore depends on text
                    // that is already in titleView at this point.
                    styleTitleView(
                        holder.getView().context,
                        holder.titleView
                    )
                    // The top margin goes on the module's container, not on the title view itself.
                    setTitleMarginAbove(holder.constraintLayout)
                    setTitleColor(holder.titleView)

                    bindHeader(holder)

                    prefs =
                        holder.seeMoreView.context.getSharedPreferences(
                            "dk.velrotor.youtubeModule",
                            Context.MODE_PRIVATE
                        )
                    // Flag is set once the user asks for more videos
                    prefs.edit().putBoolean("youtubeMoreVideos", false).apply()

                    // Setting a listener replaces the one from any earlier bind. showMoreContent
                    // runs before the flag is written.
                    holder.seeMoreView.setOnClickListener {
                        showMoreContent(getConfiguration().getTitle())
                        prefs.edit().putBoolean("youtubeMoreVideos", true).apply()
                    }
                }
            }
        }
    }

    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
    ): YoutubeModuleViewHolder {
        val view = layoutInflater.inflate(R.layout.youtube_module, parent, false)
        return YoutubeModuleViewHolder(view)
    }

    private fun bindHeader(holder: YoutubeModuleViewHolder) {
        if (!getConfiguration().getTitle().isNullOrEmpty()) {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = getConfiguration().getTitle()
        }
        // Color.parseColor throws IllegalArgumentException for an unknown name or a malformed hex
        // string. That case is logged, and the background stays unchanged.
        if (!getConfiguration().getBackgroundColor().isNullOrEmpty()) {
            try {
                holder.constraintLayout.setBackgroundColor(Color.parseColor(getConfiguration().getBackgroundColor()))
            } catch (iae: IllegalArgumentException) {
                Logging.debug(this, "parsing color error youtube module")
            }
        }
    }

    /**
     * The size from getTitleSize is applied through TextView.setTextSize, which reads it in sp.
     * The font is applied only when a font name is configured. Margins become: left from
     * getTitleLeftMargin, top kept, right kept, bottom from the configured value in pixels. Any
     * exception is caught and logged, which can leave the title partly styled.
     */
    private fun styleTitleView(context: Context, view: TextView?) {
        try {
            if (view?.text.isNullOrEmpty()) return
            view?.textSize = getConfiguration().getTitleSize().toFloat()
            if (getConfiguration().getTitleFont().isNotEmpty()) {
                LocalFonts().applyLocalFont(
                    context,
                    getConfiguration().getTitleFont(),
                    view
                )
            }
            val params: ViewGroup.MarginLayoutParams =
                view?.layoutParams as ViewGroup.MarginLayoutParams

            val marginTop = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val marginBottom = transformationUnitDisplay.toPixels(getConfiguration().getTitleMarginBottom())

            params.setMargins(
                getTitleLeftMargin(),
                marginTop,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                marginBottom
            )
            view.layoutParams = params
        } catch (nfe: Exception) {
            Logging.debug(this, "Parsing custom title error youtube module")
        }
    }

    private fun setTitleColor(view: TextView?) {
        try {
            // Any parse error, including an empty or malformed colour string, is caught and
            // logged, and the current text colour stays.
            view?.setTextColor(Color.parseColor(getConfiguration().getTitleColor()))
        } catch (e: Exception) {
            Logging.debug(this, "Parsing error custom title color module called $tag")
        }
    }
}
