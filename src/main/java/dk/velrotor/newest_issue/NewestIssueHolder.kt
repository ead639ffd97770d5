/*
 * Caches the newest-issue module's views once at construction: the cover, titles, a notice, an
 * overlay and a list. Only the background view is required. The others are nullable because
 * findViewById returns null for ids missing from the inflated layout, so binding code must check
 * each one.
 */
package dk.velrotor.newest_issue

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.view.AspectImageView

class NewestIssueHolder(view: View) : ModuleViewHolder(view) {
    val backgroundView: View = view.findViewById(R.id.newest_issue_background)
    val backgroundImageView: ImageView? = view.findViewById(R.id.newest_issue_background_image)
    val coverImageView: AspectImageView? = view.findViewById(R.id.newest_issue_cover)
    val titleView: TextView? = view.findViewById(R.id.newest_issue_title)
    val subtitleView: TextView? = view.findViewById(R.id.newest_issue_subtitle)
    val noticeView: View? = view.findViewById(R.id.newest_issue_notice)
    val noticeText: TextView? = view.findViewById(R.id.newest_issue_notice_text)
    val overlayView: View? = view.findViewById(R.id.newest_issue_overlay)
    val recyclerView: RecyclerView? = view.findViewById(R.id.newest_issue_list)
}
