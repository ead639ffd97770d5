package content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import resources.R

/**
 * One YouTube player per video, each cued to its video once ready, with the title below when
 * titles are shown. The players follow the given lifecycle.
 */
class YoutubeContentAdapter(
    private val lifecycle: Lifecycle,
    private val items: List<YoutubeContentParser.YoutubeItem>,
    private val showTitles: Boolean
) : RecyclerView.Adapter<YoutubeContentAdapter.VideoViewHolder>() {

    class VideoViewHolder(view: View, lifecycle: Lifecycle) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.youtube_item_title)
        var videoId: String? = null
        private var player: YouTubePlayer? = null

        init {
            val playerView = YouTubePlayerView(view.context)
            lifecycle.addObserver(playerView)
            view.findViewById<FrameLayout>(R.id.youtube_player_container).addView(playerView)
            playerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    player = youTubePlayer
                    videoId?.let { youTubePlayer.cueVideo(it, 0f) }
                }
            })
        }

        fun cue(id: String) {
            videoId = id
            player?.cueVideo(id, 0f)
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.youtube_content_item, parent, false), lifecycle)

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.cue(items[position].videoId)
        holder.title.text = items[position].title
        holder.title.visibility = if (showTitles) View.VISIBLE else View.GONE
    }
}
