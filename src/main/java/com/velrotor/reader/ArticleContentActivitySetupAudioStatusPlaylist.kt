package com.velrotor.reader

import kotlin.jvm.internal.Ref

/**
 * If the ref holds null, this throws before any script is sent.
 */
internal suspend fun ArticleContentActivity.setupAudioStatusPlaylist(playlistData: Ref.ObjectRef<String>) {
    // The playlist data is a late-initialised value and must be set before use
    val data: String = playlistData.element
        ?: throw UninitializedPropertyAccessException("lateinit property playlistData has not been initialized")
    evaluateScript(data)
}
