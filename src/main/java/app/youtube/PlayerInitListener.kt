/*
 * Declares one callback that receives a YouTubePlayer once it is initialized.
 */
package app.youtube

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

interface PlayerInitListener {
    fun onInitialized(youtubePlayer: YouTubePlayer)
}
