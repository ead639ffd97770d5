/*
 * Passes playlistData unchanged to evaluateScript and returns no value.
 */
package com.velrotor.reader

internal suspend fun ArticleContentActivity.setupAudioStatusPlaylist(playlistData: String) {
    evaluateScript(playlistData)
}
