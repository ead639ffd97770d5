/*
 * Switches to the main dispatcher, then passes playData unchanged to evaluateScript.
 */
package com.velrotor.reader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ArticleContentActivity.isPlayingNow(playData: String) {
    withContext(Dispatchers.Main) {
        evaluateScript(playData)
    }
}
