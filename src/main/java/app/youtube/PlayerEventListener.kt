/*
 * Declares the callbacks a YouTube player can deliver: readiness, API changes, state, quality and
 * rate changes, errors, the current video id, and progress as current second, duration and loaded
 * fraction. Every callback receives the YouTubePlayer it came from, so one implementation can
 * serve several players.
 */
package app.youtube

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

interface PlayerEventListener {
    fun onApiChange(youTubePlayer: YouTubePlayer)

    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float)

    fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float)

    fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float)

    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState)

    fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality)

    fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate)

    fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError)

    fun onReady(youTubePlayer: YouTubePlayer)

    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String)
}
